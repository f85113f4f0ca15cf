/*
 * Shows a player's photo as a square of one of three configured sizes, scaled to fill and cropped.
 * The size comes from the first PlayerImageView attribute and is applied through setSize, which
 * both sets the layout params and drives onMeasure. Images can only be loaded through
 * loadPlayerImage, which shows a default avatar and then loads the player's asset, using the view
 * tag to skip repeat loads for the same player.
 */
package elreno.module.stats.basketball.roster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.basketball.R;

import elreno.OS;
import elreno.view.SimpleAssetImageView;

public class BasketballRosterPlayerImageView extends SimpleAssetImageView {
    /**
     * Valid sizes are 0, 1 and 3; any other value, including 2, is rejected by setSize and
     * getValueForSize.
     */
    public static final int IMAGE_SIZE_SMALLER = 0;
    public static final int IMAGE_SIZE_SMALL = 1;
    public static final int IMAGE_SIZE_LARGE = 3;

    /**
     * Integer.MIN_VALUE means no size has been chosen yet. The constructor calls setSize, so this
     * value holds only until construction ends.
     */
    private int mSize = Integer.MIN_VALUE;

    private int mSizeSmaller;
    private int mSizeSmall;
    private int mSizeLarge;

    @SuppressLint("NewApi")
    public BasketballRosterPlayerImageView (final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PlayerImageView, defStyle, 0);

        // first attribute of PlayerImageView is the size
        int size = array.getInt(0, 1);

        array.recycle();

        // getDimensionPixelOffset truncates the dimension, while getDimensionPixelSize below
        // rounds it and keeps a non-zero size at least 1 pixel.
        mSizeSmaller = getResources().getDimensionPixelOffset(R.dimen.player_size_smaller);
        mSizeSmall = getResources().getDimensionPixelSize(R.dimen.player_size_small);
        mSizeLarge = getResources().getDimensionPixelSize(R.dimen.player_size_large);

        setSize(size);
        setScaleType(ImageView.ScaleType.CENTER_CROP);

        // setCropToPadding exists only from API level 16, so older devices skip it.
        if (OS.hasJellyBeanLevel16()) {
            setCropToPadding(true);
        }
    }

    public BasketballRosterPlayerImageView (final Context context) {

        // The one-argument constructor passes null attributes, and the two-argument one passes
        // defStyle 0, so all construction goes through the three-argument constructor.
        this(context, null);
    }

    public BasketballRosterPlayerImageView (final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSize (final int size) {

        if (!(size == IMAGE_SIZE_SMALLER || size == IMAGE_SIZE_SMALL || size == IMAGE_SIZE_LARGE))
            throw new IllegalArgumentException("Invalid size entered, use constants defined in PlayerImageView");

        mSize = size;

        ViewGroup.LayoutParams params = getLayoutParams();

        int value = getValueForSize(size);

        // A view without layout params yet gets new square params; otherwise the existing params
        // are resized in place.
        if (params == null)
            params = new ViewGroup.LayoutParams(value, value);
        else {
            params.width = value;
            params.height = value;
        }

        setLayoutParams(params);
    }

    private void setDefaultImage () {

        // Only the large size gets the large avatar; the smaller and small sizes share the regular
        // one.
        if (mSize == IMAGE_SIZE_LARGE)
            setDefaultImage(R.drawable.profile_avatar_large);
        else
            setDefaultImage(R.drawable.profile_avatar);
    }

    @Override
    public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Once a size is set the view is always square at that size, whatever the spec says. For
        // example, a 100x80 spec with a resolved size of 64 is measured as 64x64. Only when the
        // spec already equals the size does the parent class measure.
        if (mSize != Integer.MIN_VALUE) {
            int size = getValueForSize(mSize);
            if (width != size || height != size)
                setMeasuredDimension(size, size);
            else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int getValueForSize (int size) {

        if (!(size == IMAGE_SIZE_SMALLER || size == IMAGE_SIZE_SMALL || size == IMAGE_SIZE_LARGE))
            throw new IllegalArgumentException("Invalid size entered, use constants defined in PlayerImageView");

        if (size == IMAGE_SIZE_LARGE)
            return mSizeLarge;
        else if (size == IMAGE_SIZE_SMALL)
            return mSizeSmall;
        else if (size == IMAGE_SIZE_SMALLER)
            return mSizeSmaller;
        else
            return 0;
    }

    /**
     * Note: This subclass does not support raw loading of images, use loadPlayerImage(Player player)
     *
     * @see elreno.view.SimpleAssetImageView#loadAsset(String)
     */
    @Override
    public void loadAsset (String assetID) {
        // Direct asset loading always fails, so callers must use loadPlayerImage, which reaches
        // the parent's loader through super.
        throw new RuntimeException(new NoSuchMethodException("This subclass does not support raw loading of images, use " + "loadPlayerImage(Player player)"));
    }

    /**
     * Note: This subclass does not support raw loading of images, use loadPlayerImage(Player player)
     *
     * @see elreno.view.SimpleAssetImageView#loadAsset(String, boolean)
     */
    @Override
    public void loadAsset (String assetID, boolean idSmartCacheUpdate) {
        throw new RuntimeException(new NoSuchMethodException("This subclass does not support raw loading of images, use " + "loadPlayerImage(Player player)"));
    }

    public void loadPlayerImage (Player player) {
        // The load is skipped only when there is already a result and the tag equals this player's
        // ID; a null player or ID always resets to the default avatar.
        if (!hasResult() || getTag() == null || player == null || player.id == null || !getTag().equals(player.id)) {
            setDefaultImage();

            if (player != null && player.hasAsset()) {
                super.loadAsset(player.getAssetId(), false);
                // The tag is set only when an asset load starts. A player without an asset clears
                // it, so the next call loads again.
                setTag(player.id);
            } else {
                setTag(null);
            }
        }
    }

    public interface OnImageLoadedListener {
        public void onImageLoaded (boolean success);
    }
}
