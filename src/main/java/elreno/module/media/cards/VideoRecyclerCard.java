/*
 * Shows a video's preview image, title and date in a preview container whose height is two thirds
 * of a width shared by all video cards. The shared width is cleared whenever the display width
 * changes. The first card after a reset measures it through a one-time global layout listener that
 * sizes the container and loads the preview; later cards size themselves in the constructor. The
 * preview comes from imageId, or a brand placeholder when it is empty. isValidObject accepts a
 * video only if the fields its content provider needs are present.
 */
package elreno.module.media.cards;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.melrera.fan360.VideoContent;
import com.melrera.fan360.VideoUrlType;
import com.melrera.elreno.module.media.R;

import elreno.OS;
import elreno.module.media.MediaUtil;
import elreno.util.DateFormatUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.googleCard.ElrenoCardView;

public class VideoRecyclerCard extends ElrenoCardView<VideoContent> {

    /**
     * Preview container width shared by every video card; 0 means it is not yet measured for the
     * current display width.
     */
    private static int mMeasuredWidth = 0;

    /** Display width in pixels at the time mMeasuredWidth was measured. */
    private static int mMeasuredDisplayWidth = 0;

    private final View mVideoPreviewContainer;
    private final SimpleAssetImageView mVideoPreviewImage;
    private final TextView mVideoTitle;
    private final TextView mVideoDate;

    private boolean mMeasured = false;

    public VideoRecyclerCard(Context context) {
        this(context, null);
    }

    public VideoRecyclerCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecyclerCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.new_video_card, this);
        mVideoPreviewContainer = findViewById(R.id.videoPreviewContainer);
        mVideoPreviewImage = (SimpleAssetImageView) findViewById(R.id.videoPreviewImage);
        mVideoPreviewImage.setRetainImage(true);
        mVideoTitle = (TextView) findViewById(R.id.videoTitle);
        mVideoDate = (TextView) findViewById(R.id.videoDate);

        // A changed display width clears the shared width, so this card measures again instead of
        // using a width from the old orientation.
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        if (displayWidth != mMeasuredDisplayWidth) {
            mMeasuredWidth = 0;
            mMeasuredDisplayWidth = displayWidth;
        }

        if (mMeasuredWidth == 0) {
            mVideoPreviewContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(16)
                public void onGlobalLayout() {
                    int width = mVideoPreviewContainer.getWidth();

                    // Zero-width layout passes leave the listener registered until a positive
                    // width arrives.
                    if (width > 0) {
                        setBounds();

                        // Data bound before measurement had its preview skipped by initialize, so
                        // it is loaded here.
                        if (getData() != null) {
                            loadImage();
                        }

                        if (OS.hasJellyBeanLevel16()) {
                            mVideoPreviewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mVideoPreviewContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        } else {
            setBounds();
        }

        setPreventCornerOverlap(false);
    }

    @Override
    public void onCardClicked() {
        MediaUtil.showMediaContent(getContext(), getData());
    }

    private void setBounds() {
        // Only the first measurement fills the shared width; later cards reuse it.
        if (mMeasuredWidth == 0) {
            mMeasuredWidth = mVideoPreviewContainer.getWidth();
        }

        // Integer division first: a 1080-pixel width gives a 720-pixel height, 1000 gives 666.
        int desiredHeight = (mMeasuredWidth / 3) * 2;
        ViewGroup.LayoutParams params = mVideoPreviewContainer.getLayoutParams();
        params.height = desiredHeight;
        mVideoPreviewContainer.setLayoutParams(params);

        mMeasured = true;
    }

    private void loadImage() {
        VideoContent videoContent = getData();

        if (!TextUtils.isEmpty(videoContent.imageId)) {
            mVideoPreviewImage.loadAsset(videoContent.imageId);
        } else {
            // An empty imageId shows the bundled placeholder instead of loading an asset.
            mVideoPreviewImage.setImageResource(R.drawable.brand_placeholder_image);
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected boolean shouldUpdate(VideoContent oldValue, VideoContent newValue) {
        // The Android URL is compared only when the old one is non-empty, and the provider only
        // when the old one is non-null. An old null provider with a new YOUTUBE provider therefore
        // counts as no change in that clause. A preview with no result also returns true.
        String oldAndroidUrl = oldValue.videoUrl.get(VideoUrlType.ANDROID);
        return !oldValue.id.equals(newValue.id) ||
                (!TextUtils.isEmpty(oldAndroidUrl) &&
                        !oldAndroidUrl.equals(newValue.videoUrl.get(VideoUrlType.ANDROID))) ||
                (oldValue.contentProvider != null &&
                        !oldValue.contentProvider.equals(newValue.contentProvider)) || !mVideoPreviewImage.hasResult();
    }

    @Override
    protected void initialize() {
        VideoContent videoContent = getData();

        // Before measurement the preview is skipped; the layout listener loads it once the width
        // is known.
        if (mMeasured) {
            loadImage();
        }

        mVideoTitle.setText(videoContent.name);
        mVideoDate.setText(DateFormatUtil.getShortDate(getContext(), videoContent.timestamp));
    }

    @Override
    protected boolean isValidObject(VideoContent video) {
        // A missing id or a null URL map is rejected before any provider check.
        if (video == null || TextUtils.isEmpty(video.id) || video.videoUrl == null) {
            return false;
        }

        boolean isValid = true;
        String androidUrl = video.videoUrl.get(VideoUrlType.ANDROID);

        // A video needs a provider or an Android URL; one with a URL but no provider is accepted
        // without further checks.
        if (video.contentProvider != null || !TextUtils.isEmpty(androidUrl)) {
            if (video.contentProvider == null) {
                return isValid;
            }

            // YOUTUBE needs an Android URL, OOYALA needs both embed and partner codes, NBA needs a
            // LINK URL, and any other provider is rejected.
            switch (video.contentProvider) {
                case YOUTUBE:
                    if (TextUtils.isEmpty(androidUrl)) {
                        isValid = false;
                    }
                    break;
                case OOYALA:
                    if (TextUtils.isEmpty(video.embedCode) || TextUtils.isEmpty(video.partnerCode)) {
                        isValid = false;
                    }
                    break;
                case NBA:
                    String linkUrl = video.videoUrl.get(VideoUrlType.LINK);
                    if (TextUtils.isEmpty(linkUrl)) {
                        isValid = false;
                    }
                    break;
                default:
                    isValid = false;
                    break;
            }
        } else {
            // Neither a provider nor an Android URL is present, so the video is rejected.
            isValid = false;
        }

        return isValid;
    }

}
