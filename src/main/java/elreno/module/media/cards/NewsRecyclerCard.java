/*
 * Shows a story's title, date and optional image, with the image height set to two thirds of its
 * width. A static width from the last positive measurement sizes each new card in its constructor.
 * Every card also registers a global layout listener that records its own width on the first
 * layout pass with a positive width, resizes the image and loads it if data was bound before
 * measurement. initialize shows or hides the image depending on imageId and loads it only once the
 * card is measured.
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

import com.melrera.fan360.StoryContent;
import com.melrera.elreno.module.media.R;

import elreno.OS;
import elreno.module.media.MediaUtil;
import elreno.util.DateFormatUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.googleCard.ElrenoCardView;

public class NewsRecyclerCard extends ElrenoCardView<StoryContent> {

    /**
     * Shared by all news cards. The latest positive width measured is used to size every later card
     * in its constructor, until that card's own first layout pass gives its actual width.
     */
    private static int mMeasuredWidth = 0;

    private final TextView mNewsTitle;
    private final SimpleAssetImageView mNewsImage;
    private final TextView mNewsDate;

    private boolean mMeasured = false;

    public NewsRecyclerCard(Context context) {
        this(context, null);
    }

    public NewsRecyclerCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRecyclerCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.new_news_card, this);
        mNewsTitle = (TextView) findViewById(R.id.newsTitle);
        mNewsImage = (SimpleAssetImageView) findViewById(R.id.newsImage);

        mNewsImage.setRetainImage(true);

        // Sizing from the shared width sets mMeasured, so initialize can load the image before the
        // listener fires.
        if (mMeasuredWidth != 0) {
            setBounds();
        }
        {
            // Registered whether or not the shared width is known, so each card still measures its
            // own image width once.
            mNewsImage.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(16)
                public void onGlobalLayout() {
                    int width = mNewsImage.getWidth();

                    if (width > 0) {
                        // Read before setBounds sets mMeasured, so the image is loaded here only
                        // when initialize skipped it earlier; if the constructor already measured,
                        // initialize has loaded it.
                        boolean wasMeasured = mMeasured;
                        setBounds();
                        if (!wasMeasured && getData() != null && hasImage()) {
                            loadImage();
                        }

                        if (OS.hasJellyBeanLevel16()) {
                            mNewsImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mNewsImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }

        mNewsDate = (TextView) findViewById(R.id.newsDate);
        setPreventCornerOverlap(false);
    }

    private void setBounds() {
        // A zero width, as in the constructor before layout, keeps the shared value from an
        // earlier card.
        int width = mNewsImage.getWidth();
        if (width > 0) {
            mMeasuredWidth = width;
        }

        // Divides before doubling, so a width of 1080 gives 720 and 1000 gives 666 (333 times 2).
        int desiredHeight = (mMeasuredWidth / 3) * 2;
        ViewGroup.LayoutParams params = mNewsImage.getLayoutParams();
        // setLayoutParams requests a new layout, so it is called only when the height actually
        // changes.
        if (params.height != desiredHeight) {
            params.height = desiredHeight;
            mNewsImage.setLayoutParams(params);
        }

        mMeasured = true;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected boolean shouldUpdate(StoryContent oldValue, StoryContent newValue) {
        // Also returns true while mNewsImage.hasResult() is false, even when id, story and name
        // are unchanged.
        return !oldValue.id.equals(newValue.id) || !oldValue.story.equals(newValue.story) ||
                !oldValue.name.equals(newValue.name) || !mNewsImage.hasResult();
    }

    @Override
    protected void initialize() {
        StoryContent content = getData();

        if (content != null) {

            if (hasImage()) {
                mNewsImage.setVisibility(View.VISIBLE);
                loadImage();
            } else {
                // GONE frees the image's space, so a story without an imageId shows only its text.
                mNewsImage.setVisibility(View.GONE);
            }

            mNewsTitle.setText(content.name);
            mNewsDate.setText(DateFormatUtil.getShortDate(getContext(), content.timestamp));
        }
    }

    private boolean hasImage() {
        StoryContent content = getData();
        return content != null && !TextUtils.isEmpty(content.imageId);
    }

    private void loadImage() {
        // Before measurement nothing loads; the layout listener loads the image once the width is
        // known.
        if (mMeasured) {
            mNewsImage.loadAsset(getData().imageId);
        }
    }

    @Override
    protected boolean isValidObject(StoryContent object) {
        // An imageId is not required; a story needs only a non-empty id, story and name.
        return object != null &&
                !TextUtils.isEmpty(object.id) &&
                !TextUtils.isEmpty(object.story) &&
                !TextUtils.isEmpty(object.name);
    }

    @Override
    public void onCardClicked() {
        MediaUtil.showMediaContent(getContext(), getData());
    }

}
