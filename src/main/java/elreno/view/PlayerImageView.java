/*
 * Shows a player's avatar as a square in one of three sizes, with a placeholder until an asset
 * loads. setSize forces square layout params and the matching placeholder, and onMeasure holds
 * that size. Images come only through loadPlayerImage, which tags the view with the player id to
 * skip reloading the same player.
 */
package elreno.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrera.fan360.Player;
import com.melrera.elreno.core.R;

import elreno.OS;

public class PlayerImageView extends SimpleAssetImageView {

	public static final int IMAGE_SIZE_SMALL = 1;
	public static final int IMAGE_SIZE_SMALLER = 0;
	public static final int IMAGE_SIZE_LARGE = 3;

	/**
	 * Integer.MIN_VALUE until setSize runs; onMeasure defers to the superclass while unset.
	 */
	private int mSize = Integer.MIN_VALUE;
	
	private int mSizeSmaller;
	private int mSizeSmall;
	private int mSizeLarge;

	public PlayerImageView(Context context) {
		this(context, null);
	}
	
	public PlayerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public PlayerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayerImageView, defStyle, 0);
		final int desiredSize = a.getInt(0, IMAGE_SIZE_SMALL);
		a.recycle();
		
		// Must be read before setSize, which uses them through getValueForSize.
		mSizeSmaller = getResources().getDimensionPixelOffset(R.dimen.player_size_smaller);
		mSizeSmall = getResources().getDimensionPixelSize(R.dimen.player_size_small);
		mSizeLarge = getResources().getDimensionPixelSize(R.dimen.player_size_large);

		setSize(desiredSize);

		setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (OS.hasJellyBeanLevel16()) {
			setCropToPadding(true);
		}

		// Add a border

		final int padding = getResources().getDimensionPixelSize(R.dimen.default_image_border);
		setPadding(padding, padding, padding, padding);

        setBorderStyle(1);

	}

	public void setSize(int size) {
		if (size != IMAGE_SIZE_SMALLER && size != IMAGE_SIZE_SMALL && size != IMAGE_SIZE_LARGE) {
			throw new IllegalArgumentException("Invalid size entered, use constants defined in PlayerImageView");
		}

		this.mSize = size;

		// Params may be null before the view is attached, so square ones are created; otherwise
		// the existing ones are resized.
		ViewGroup.LayoutParams params = getLayoutParams();
		final int dimenValue = getValueForSize(size);

		if (params == null) {
			params = new ViewGroup.LayoutParams(dimenValue, dimenValue);
		} else {
			params.width = dimenValue;
			params.height = dimenValue;
		}
		setLayoutParams(params);

		setDefaultImage();
	}

	private void setDefaultImage() {
		if (mSize == IMAGE_SIZE_LARGE) {
			setImageResource(R.drawable.profile_avatar_large);
		} else {
			setImageResource(R.drawable.profile_avatar);
		}
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// These hold spec sizes, not modes; a mismatch in either dimension reports the expected
		// square regardless of the parent's constraints.
		int widthMode = View.MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = View.MeasureSpec.getSize(heightMeasureSpec);

		if (mSize != Integer.MIN_VALUE) {
			final int expectedDimension = getValueForSize(mSize);

			if (widthMode != expectedDimension || heightMode != expectedDimension) {
				setMeasuredDimension(expectedDimension, expectedDimension);
				return;
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int getValueForSize(int size) {
		if (size != IMAGE_SIZE_SMALLER && size != IMAGE_SIZE_SMALL && size != IMAGE_SIZE_LARGE) {
			throw new IllegalArgumentException("Invalid size entered, use constants defined in PlayerImageView");
		}
		
		return (size == IMAGE_SIZE_LARGE ? 
				mSizeLarge : (size == IMAGE_SIZE_SMALL ?
					mSizeSmall : (size == IMAGE_SIZE_SMALLER ?
						mSizeSmaller : 0)));
	}

	public void loadPlayerImage(Player player) {
		// Skips only when the base class has a result and the tag equals this player's id.
		// Otherwise it shows the placeholder, then loads through super, bypassing the throwing
		// overrides. A player without an asset clears the tag.
		if (!hasResult() || (getTag() == null) || (player == null || player.id == null)
				|| !(getTag().equals(player.id))) {
			setDefaultImage();
			if (player != null && player.hasAsset()) {
				super.loadAsset(player.getAssetId(), false);
				setTag(player.id);
			} else {
				setTag(null);
			}

		}
	}

	@Override
	public void loadAsset(String uri) {
		// Blocks direct loading so every image goes through loadPlayerImage and its tag
		// bookkeeping.
		throw new RuntimeException(new NoSuchMethodException(
				"This subclass does not support raw loading of images, use loadPlayerImage(Player player)"));
	}

	@Override
	public void loadAsset(String assetId, boolean allowProgress) {
		throw new RuntimeException(new NoSuchMethodException(
				"This subclass does not support raw loading of images, use loadPlayerImage(Player player)"));
	}

	public interface OnImageLoadedListener {
		void onImageLoaded(boolean loaded);
	}
}
