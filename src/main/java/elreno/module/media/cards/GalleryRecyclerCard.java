/*
 * Shows a gallery's title, date and up to three of its photos in a square container whose height
 * equals a width shared by all gallery cards. That width is measured once per display width: the
 * first card after a reset registers a global layout listener, which waits for a positive
 * container width, sizes the container and fills the photos if data is already bound; later cards
 * size themselves right away. initialize picks a layout with one, two or three photo slots from
 * the photo count and inflates a new one only when that count changes. Each slot's photo is then
 * loaded by resolving the id "photoContent" plus its index. Tapping the card or a single photo
 * opens it through MediaUtil.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrera.fan360.GalleryContent;
import com.melrera.fan360.PhotoContent;
import com.melrera.elreno.module.media.R;

import elreno.OS;
import elreno.module.media.MediaUtil;
import elreno.util.DateFormatUtil;
import elreno.view.SimpleAssetImageView;
import elreno.view.googleCard.ElrenoCardView;

public class GalleryRecyclerCard extends ElrenoCardView<GalleryContent> {

    /**
     * Means no photo layout has been inflated yet; getPhotoCount also returns it for a null or
     * empty photo list.
     */
    private static final int INVALID_SIZE = -1;
    /**
     * Prefix of the photo view ids inside the photo layouts: index 0 resolves the id named
     * photoContent0, index 2 resolves photoContent2.
     */
    private static final String PHOTO_VIEW_NAME = "photoContent";

    /**
     * This width is static, so the width measured for the current display width is shared by every
     * gallery card. Once it is set, later cards size themselves in the constructor and never
     * register a layout listener.
     */
    private static int mMeasuredWidth = 0;

    /** Display width in pixels at the time mMeasuredWidth was measured. */
    private static int mMeasuredDisplayWidth = 0;

    private final FrameLayout mPhotosContainer;
    private final TextView mGalleryTitle;
    private final TextView mGalleryDate;

    /**
     * True once setBounds has sized the container; until then initialize sets only the title and
     * date.
     */
    private boolean mMeasured;
    /**
     * Number of photo slots in the layout now inside mPhotosContainer.
     */
    private int mCurrentSize = INVALID_SIZE;

    public GalleryRecyclerCard(Context context) {
        this(context, null);
    }

    public GalleryRecyclerCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.new_gallery_card, this);

        mPhotosContainer = (FrameLayout) findViewById(R.id.photosContainer);
        mGalleryTitle = (TextView) findViewById(R.id.galleryTitle);
        mGalleryDate = (TextView) findViewById(R.id.galleryDate);

        // A new display width, for example after rotation, clears the shared width so that this
        // card measures the container again.
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        if (displayWidth != mMeasuredDisplayWidth) {
            mMeasuredWidth = 0;
            mMeasuredDisplayWidth = displayWidth;
        }

        if (mMeasuredWidth == 0) {
            mPhotosContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(16)
                public void onGlobalLayout() {
                    int width = mPhotosContainer.getWidth();

                    // Layout passes with zero width are ignored, and the listener stays registered
                    // until a positive width appears.
                    if (width > 0) {
                        setBounds();
                        // Data bound before measurement had its photos skipped by initialize
                        // because mMeasured was false, so initialize runs again now.
                        if (getData() != null) {
                            initialize();
                        }

                        // Both branches remove the listener so it acts only once;
                        // removeGlobalOnLayoutListener is the older name of the same call before
                        // API 16.
                        if (OS.hasJellyBeanLevel16()) {
                            mPhotosContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mPhotosContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }

                }
            });
        } else {
            setBounds();
        }

        setPreventCornerOverlap(false);
    }

    private void setBounds() {
        // Only the first measurement fills the shared width; later cards reuse it even if their
        // own container is a different width.
        if (mMeasuredWidth == 0) {
            mMeasuredWidth = mPhotosContainer.getWidth();
        }

        ViewGroup.LayoutParams params = mPhotosContainer.getLayoutParams();
        // Setting the height to the width keeps the container square, so a 1080-pixel width gives
        // a 1080-pixel height.
        params.height = mMeasuredWidth;
        mPhotosContainer.setLayoutParams(params);

        mMeasured = true;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void onCardClicked() {
        MediaUtil.showMediaContent(getContext(), getData());
    }

    @Override
    protected boolean shouldUpdate(GalleryContent oldValue, GalleryContent newValue) {
        // Returns true only when the gallery id or photo count differs, so new titles or photos
        // with the same id and count give false.
        return !oldValue.id.equals(newValue.id) || oldValue.photos.size() != newValue.photos.size();
    }

    @Override
    protected void initialize() {
        GalleryContent content = getData();
        int desiredSize = getPhotoCount(content);

        mGalleryDate.setText(DateFormatUtil.getShortDate(getContext(), content.timestamp));
        mGalleryTitle.setText(content.name);

        if (mMeasured) {
            // A layout is inflated when none exists yet or the slot count changed. An INVALID_SIZE
            // count never replaces an existing layout, and no case of the switch inflates one for
            // it. With 5 photos, desiredSize is 3 and new_gallery_photos_3 is used.
            if (mCurrentSize == INVALID_SIZE ||
                    (mCurrentSize != desiredSize && desiredSize != INVALID_SIZE)) {
                mPhotosContainer.removeAllViews();
                mCurrentSize = desiredSize;

                LayoutInflater inflater = LayoutInflater.from(getContext());

                switch (desiredSize) {
                    case 1:
                        inflater.inflate(R.layout.new_gallery_photos_1, mPhotosContainer);
                        break;
                    case 2:
                        inflater.inflate(R.layout.new_gallery_photos_2, mPhotosContainer);
                        break;
                    case 3:
                        inflater.inflate(R.layout.new_gallery_photos_3, mPhotosContainer);
                        break;
                    default:
                        break;
                }
            }

            // Runs even when the layout was kept, so the slots load the photos of the current
            // data.
            loadImages();
        }
    }

    private void loadImages() {
        if (mMeasured && mCurrentSize != 0 && mCurrentSize != INVALID_SIZE) {
            for (int i = 0; i < mCurrentSize; i++) {
                loadImage(i);
            }
        }
    }

    private void loadImage(final int index) {
        // getIdentifier looks the id up by name at run time and returns 0 when the package has no
        // id of that name.
        int resId = getResources().getIdentifier(PHOTO_VIEW_NAME + String.valueOf(index), "id", getContext().getPackageName());

        if (resId != 0) {
            SimpleAssetImageView photoContent = (SimpleAssetImageView) findViewById(resId);

            if (photoContent != null) {
                photoContent.setOnClickListener(getOnClickListenerForPhoto(index));
                photoContent.setRetainImage(true);

                PhotoContent photo = getData().photos.get(index);
                photoContent.loadAsset(photo.photoId);
            }
        }
    }

    /**
     * Caps the count at three slots: 7 photos give 3, 2 photos give 2, and a null or empty list
     * gives INVALID_SIZE.
     */
    private int getPhotoCount(GalleryContent content) {
        int count;

        if (content == null || content.photos == null || content.photos.isEmpty()) {
            count = INVALID_SIZE;
        } else if (content.photos.size() > 3) {
            count = 3;
        } else {
            count = content.photos.size();
        }

        return count;
    }

    @Override
    protected boolean isValidObject(GalleryContent object) {
        // Only galleries with a non-empty id and at least one photo are accepted.
        return object != null && !TextUtils.isEmpty(object.id) && object.photos != null && !object.photos.isEmpty();
    }

    /**
     * The index is captured, so tapping the second slot opens the gallery at index 1.
     */
    private View.OnClickListener getOnClickListenerForPhoto(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaUtil.showGalleryContent(getContext(), getData(), index);
            }
        };
    }

}
