package elreno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.melrera.fan360.ImageCropType;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.Asset;

import elreno.OS;
import elreno.manager.ServiceManager;
import elreno.service.ContentAssetService;
import elreno.service.ServiceCallback;
import elreno.task.Task;
import elreno.task.TaskError;

/**
 * Loads its bitmap from one of three sources, checked in this order: an asset id, an external
 * image URL with a type, or an external Uri. A load waits until a nonzero size is known, which
 * onLayout can supply.
 */
public abstract class AbstractAssetImageView extends ImageView {

    private static final String TAG = "AbstractAssetImageView";

    public static final int TRANSITION_DURATION = 200;
    /**
     * 50 seconds. After this the progress hides itself even if no result has arrived.
     */
    private static final int PROGRESS_DURATION_MAX = 50 * 1000;
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    private String mAssetId;
    private Uri mExternalUrl;
    private String mExternalImagetUrl;
    private String mExternalImageType;
    private int mDefaultResource;
    private Runnable mHideProgressRunnable;

    private AnimationDrawable mProgressDrawable;

    // 0 means the desired parameter will be the ImageView's width & height
    private int mDesiredWidth = 0;

    // 0 means the desired parameter will be the ImageView's width & height
    private int mDesiredHeight = 0;

    private float mScaleFactor = 0;

    private boolean mIsProgressShown = false;
    private boolean mHasBitmapResult = false;

    // if set, the asset is requested without width, height or scale factor
    private boolean mNoScale = false;

    private ImageCropType mCropType = ImageCropType.CENTER;
    private boolean mRetainImage;

    /**
     * Whether to show the progress when a load is started from onLayout.
     * Default to false.
     */
    private boolean mShouldShowProgress = false;
    private boolean mTransition = true;

    private Handler mHandler = new Handler();
    /**
     * Holds the caller's scale type so hideProgress can restore it after showProgress forces
     * CENTER.
     */
    private ScaleType mScaleType = getScaleType();

    public AbstractAssetImageView(Context context) {
        this(context, null);
    }

    public AbstractAssetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractAssetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        super.setScaleType(mScaleType);
    }

    public int getDesiredWidth() {
        return mDesiredWidth;
    }

    public void setDesiredWidth(int desiredWidth) {
        this.mDesiredWidth = desiredWidth;
    }

    public int getDesiredHeight() {
        return mDesiredHeight;
    }

    public void setDesiredHeight(int desiredHeight) {
        this.mDesiredHeight = desiredHeight;
    }

    public void setScaleFactor(float scaleFactor) {
        this.mScaleFactor = scaleFactor;
    }

    public void setTopCrop() {
        mCropType = ImageCropType.TOP;
    }

    public void setNoCrop() {
        mCropType = ImageCropType.NONE;
    }

    public void setCenterCrop() {
        mCropType = ImageCropType.CENTER;
    }

    public void setNoScale(boolean noScale) {
        this.mNoScale = noScale;
    }

    public void setTransition(boolean transition) {
        mTransition = transition;
    }

    public String getAssetId() {
        return mAssetId;
    }

    public boolean isProgressShown() {
        return mIsProgressShown;
    }

    public void setDefaultImage(int resource) {
        mDefaultResource = resource;
    }

    public void showProgress() {
        // While the progress is shown, repeated calls do nothing, so the auto-hide timer is not
        // posted again.
        if (mIsProgressShown) return;

        // don't scale the loader animation frames
        super.setScaleType(ScaleType.CENTER);
        final AnimationDrawable loaderDrawable = getProgressDrawable();
        setImageDrawable(loaderDrawable);

        // Start loader after image set to begin animating the loader.
        if(OS.hasIceCreamSandwichLevel14()) {
            loaderDrawable.start();
        } else {
            //start image loader animation inside an event message after bitmap is set
            getLocalHandler().post(new Runnable() {
                @Override
                public void run() {
                    loaderDrawable.start();
                }
            });
        }

        if (mHideProgressRunnable == null) {
            mHideProgressRunnable = new Runnable() {

                public void run() {
                    if (mIsProgressShown) {
                        hideProgress();
                    }
                }
            };
         }
        // Hides the progress after PROGRESS_DURATION_MAX unless hideProgress cancels this earlier.
        getLocalHandler().postDelayed(mHideProgressRunnable, PROGRESS_DURATION_MAX);

        mIsProgressShown = true;
    }

    /**
     * The handler is dropped on detach and recreated here on demand.
     */
    private Handler getLocalHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    public void hideProgress() {
        // The scale type is restored even when no progress is shown.
        super.setScaleType(mScaleType);
        if (mIsProgressShown) {

            Drawable curDrawable = getDrawable();
            // The loader is replaced only if it is still the drawable on screen, so a result set
            // in the meantime is kept.
            if (curDrawable != null && curDrawable.equals(getProgressDrawable())) {
                setImageDrawable(TRANSPARENT_DRAWABLE);
            }

            mIsProgressShown = false;
            getLocalHandler().removeCallbacks(mHideProgressRunnable);
        }
    }

    /**
     * Resets every source field and the result flag. Without this, a later load of the same source
     * would be skipped, and onLayout would not load again.
     */
    public void clearImageDrawable() {
        setImageDrawable(null);
        mAssetId = null;
        mHasBitmapResult = false;
        mExternalUrl = null;
        mExternalImagetUrl = null;
        mExternalImageType = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean gotNewBounds = false;
        // A zero dimension means the size comes from layout, and both values are then taken from
        // the bounds. For example, left 10, right 110, top 0, bottom 50 gives 100x50. Once both
        // are nonzero, later layouts leave them alone.
        if (mDesiredWidth == 0 || mDesiredHeight == 0) {
            mDesiredWidth = right - left;
            mDesiredHeight = bottom - top;
            if (mDesiredWidth > 0 && mDesiredHeight > 0) {
                gotNewBounds = true;
            }
        }
        // Starts a load that loadBitmapAsset deferred for lack of a size, but only if no bitmap
        // has arrived yet.
        if (gotNewBounds && (mAssetId != null || mExternalUrl != null || mExternalImagetUrl != null)
          && !mHasBitmapResult) {
           loadBitmapAsset(mShouldShowProgress);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Load the asset for the asset.  This will manage view recycling
     * cases and won't reload the asset/bitmap.  The progress bar will be shown.
     * @param asset - The asset to load
     */
    public void loadAsset(Asset asset) {
        loadAsset(asset, true);
    }

    /**
     * Load the asset for the asset.  This will manage view recycling
     * cases and won't reload the asset/bitmap.  The progress bar will be shown
     * according to the showProgress variable.
     * @param asset - The asset to load
     * @param showProgress - Whether to show the progress
     */
    public void loadAsset(Asset asset, boolean showProgress) {
        // A null asset, or one with neither an id nor a link, goes through the id path with "",
        // which ends in the default image.
        if (asset == null || (TextUtils.isEmpty(asset.externalId) && TextUtils.isEmpty(asset.externalLink))) {
            loadAsset("", showProgress);
            return;
        }
        // externalId takes precedence over externalLink when both are set.
        if (!TextUtils.isEmpty(asset.externalId)) {
           loadAsset(asset.externalId, showProgress);
        } else {
            Uri uri = Uri.parse(asset.externalLink);
            if (uri != null) {
                loadExternalAsset(uri, showProgress);
            }
        }
    }

    /**
     * Load the asset with the passed in assetId.  This will manage view recycling
     * cases and won't reload the asset/bitmap.  The progress bar will be shown.
     * @param assetId - The asset id to load
     */
    public void loadAsset(String assetId) {
        loadAsset(assetId, true);
    }

    /**
     * Load the asset with the passed in assetId.  This will manage view recycling
     * cases and won't reload the asset/bitmap.  The progress bar will be shown
     * according to the showProgress variable.
     * @param assetId - The asset id to load
     * @param showProgress - Whether to show the progress
     */
    public void loadAsset(String assetId, boolean showProgress) {
        mShouldShowProgress = showProgress;

        // A matching id, compared case-insensitively, is not fetched again, so recycled views do
        // not refetch. Only the progress is synced with whether the result has arrived.
        if (!TextUtils.isEmpty(mAssetId) && mAssetId.equalsIgnoreCase(assetId)) {

            // If the bitmap is already being loaded or it has already loaded just return
            if (hasResult()) {
                hideProgress();
            } else {
                showProgress();
            }
            return;

        }

        clearImageDrawable();
        mAssetId = assetId;

        // Null is stored as "", so loadBitmapAsset falls through to the default image.
        if (mAssetId == null) {
            mAssetId = "";
        }

        loadBitmapAsset(showProgress);
    }

    public void loadExternalAsset(String imageUrl, String imageType, boolean showProgress) {
        // The same URL, compared case-insensitively, skips the reload, and unlike loadAsset the
        // progress is left as it is.
        if (TextUtils.isEmpty(mExternalImagetUrl) || !mExternalImagetUrl.equalsIgnoreCase(imageUrl)) {
            clearImageDrawable();
            mExternalImagetUrl = imageUrl;
            if (mExternalImagetUrl == null) {
                mExternalImagetUrl = "";
            }
            mExternalImageType = imageType;
            loadBitmapAsset(showProgress);
        }
    }

    public void loadExternalAsset(Uri imageUrl) {
        loadExternalAsset(imageUrl, true);
    }

    public void loadExternalAsset(Uri imageUrl, boolean showProgress) {
        // A Uri whose string matches the current one, compared case-insensitively, is ignored.
        if (mExternalUrl != null && !mExternalUrl.toString().isEmpty() && imageUrl != null
          && mExternalUrl.toString().equalsIgnoreCase(imageUrl.toString())) {
            return;
        }

        clearImageDrawable();
        mExternalUrl = imageUrl;
        if (mExternalUrl == null) {
            mExternalImagetUrl = "";
        }
        loadBitmapAsset(showProgress);
    }

    protected void loadBitmapAsset(boolean showProgress) {
        // The load is skipped only when both dimensions are zero. onLayout retries once the bounds
        // are known.
        if (mDesiredWidth == 0 && mDesiredHeight == 0) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "The desired width and height is 0 for asset: " + mAssetId);
            }
           return;
        }

        if (showProgress) {
            showProgress();
        }

        ContentAssetService assetService = ServiceManager.getDefault().getContentAssetService();
        if (!TextUtils.isEmpty(mAssetId)) {

            // This also clears the stored size, so the next onLayout refills it from the bounds.
            if (mNoScale) {
                // clear out transforms to recreate the image using the original bitmap.
                mDesiredHeight = 0;
                mDesiredWidth = 0;
                mScaleFactor = 0;
            }

            assetService.getAssetBitmap(mAssetId, mDesiredWidth, mDesiredHeight, mScaleFactor, mCropType, new ServiceCallback<Bitmap>() {

                // Holds the id at request time. If the view has moved on to another id since then,
                // onSuccess drops the bitmap.
                private String mFetchAssetId = mAssetId;

                @Override
                public void onSuccess(Bitmap result) {
                    if (mFetchAssetId.equalsIgnoreCase(mAssetId)) {
                        hideProgress();
                        handleBitmapResult(result);
                    }
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    Log.w(TAG, "Error getting image for asset: " + mFetchAssetId + " with error: " + error.getMessage());
                    if (mFetchAssetId.equalsIgnoreCase(mAssetId)) {
                        hideProgress();
                        showDefaultImage();
                    }
                    return false;
                }

            });
        } else if (!TextUtils.isEmpty(mExternalImagetUrl)) {
            // Hiding the progress in onFinish covers both success and error.
            assetService.getAssetBitmap(mExternalImagetUrl, mExternalImageType, mDesiredWidth, mDesiredHeight, new ServiceCallback<Bitmap>() {
                // Holds the URL at request time, so a result for an older URL is dropped.
                private String mFetchImageUrl = mExternalImagetUrl;

                @Override
                public void onFinish(final Task<Bitmap> task) {
                    if (mFetchImageUrl.equalsIgnoreCase(mExternalImagetUrl)) {
                        hideProgress();
                    }
                    super.onFinish(task);
                }

                @Override
                public void onSuccess(Bitmap result) {
                    if (mFetchImageUrl.equalsIgnoreCase(mExternalImagetUrl)) {
                        handleBitmapResult(result);
                    }
                }

                @Override
                public boolean handleAnyError(TaskError error) {
                    Log.w(TAG, "Error getting external image " + mExternalImagetUrl + " with error: " + error.getMessage());
                    if (mFetchImageUrl.equalsIgnoreCase(mExternalImagetUrl)) {
                        showDefaultImage();
                    }
                    return false;
                }

            });
        }
        else if (mExternalUrl != null) {
           assetService.getExternalAssetBitmap(mExternalUrl, mDesiredWidth, mDesiredHeight, mScaleFactor, mCropType, new ServiceCallback<Bitmap>() {
               private final Uri mFetchUrl = mExternalUrl;

               @Override
               public void onFinish(final Task<Bitmap> task) {
                   if (mFetchUrl.equals(mExternalUrl)) {
                       hideProgress();
                   }
                   super.onFinish(task);
               }

               @Override
               public void onSuccess(Bitmap result) {
                   if (mFetchUrl.equals(mExternalUrl)) {
                       handleBitmapResult(result);
                   }
               }

               @Override
               public boolean handleAnyError(TaskError error) {
                   Log.w(TAG, "Error getting external image " + mExternalUrl + " with error: " + error.getMessage());
                   if (mFetchUrl.equals(mExternalUrl)) {
                       showDefaultImage();
                   }
                   return false;
               }
           });
        }
        else {
            showDefaultImage();
        }
    }

    protected void showDefaultImage() {
        hideProgress();
        if (mDefaultResource != 0) {
            // Only runs when a default resource is set. The decode is posted, so the default
            // appears after the current message has been handled.
            getLocalHandler().post(new Runnable() {
                @Override
                public void run() {
                    Bitmap map = BitmapFactory.decodeResource(getResources(), mDefaultResource);
                    handleBitmapResult(map);
                }
            });
        }
    }

    protected void handleBitmapResult(final Bitmap bitmap) {

        // Keeps onLayout from loading the bitmap again.
        mHasBitmapResult = true;

        if (!mTransition) {
            setImageBitmap(bitmap);
        } else {
            Drawable curDrawable = getDrawable();
            // The cross-fade starts from the current drawable only if it has the same intrinsic
            // size as the new bitmap; -1 means the drawable has no size. For example, a 100x100
            // placeholder fading into a 200x150 bitmap starts from transparent.
            if (curDrawable == null || curDrawable.getIntrinsicWidth() == -1 ||
              curDrawable.getIntrinsicWidth() != bitmap.getWidth() ||
              curDrawable.getIntrinsicHeight() == -1
              || curDrawable.getIntrinsicHeight() != bitmap.getHeight()) {
                curDrawable = TRANSPARENT_DRAWABLE;
            }
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
              curDrawable,
              createDrawableForBitmap(bitmap)
            });

            //set it to cross fade so that alpha value of images will be effected
            td.setCrossFadeEnabled(true);


            setImageDrawable(td);


            // Before SDK 14 the transition is started after the drawable is set.
            if(OS.hasIceCreamSandwichLevel14()) {
                td.startTransition(TRANSITION_DURATION);
            } else {
                getLocalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        td.startTransition(TRANSITION_DURATION);
                    }
                });
            }

        }
    }

    /**
     * Creates the drawable to show for the bitmap. Override for custom behavior.
     */
    public Drawable createDrawableForBitmap(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    protected AnimationDrawable getProgressDrawable() {
        if (mProgressDrawable == null) {
            // Loaded once per attachment. onDetachedFromWindow clears it.
            mProgressDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.loader_icon);
        }
        return mProgressDrawable;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending auto-hide. Unless the image is retained, the source fields are
        // cleared, so loading the same id after reattaching fetches it again.
        getLocalHandler().removeCallbacks(mHideProgressRunnable);
        if (!mRetainImage) {
            clearImageDrawable();
        }
        mProgressDrawable = null;
        mIsProgressShown = false;
        mHandler = null;

        super.onDetachedFromWindow();
    }

    public void setRetainImage(final boolean retainImage) {
        mRetainImage = retainImage;
    }

    /**
     * This indicates whether the image view has the result image set and is available to show in the ImageView
     */
    public boolean hasResult() {
        return mHasBitmapResult;
    }
}
