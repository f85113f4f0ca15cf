/*
 * Shows a full-width image card whose height is fixed at 16:9 of the screen width, loading its
 * picture by asset id. createView builds a top-cropped, centre-cropped image view and registers a
 * one-time layout listener that re-applies the computed size to the fragment's view once it has
 * been laid out. The image drawable is cleared when the view is destroyed.
 */
package elreno.view.card;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.melrera.elreno.core.R;

import elreno.OS;
import elreno.view.SimpleAssetImageView;

/**
 * A fragment for display big images on cards
 *
 * @param <T>
 */
public abstract class BigImageFragment<T> extends CardFragment<T> implements ViewTreeObserver.OnGlobalLayoutListener {
    SimpleAssetImageView mImage;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImage = new SimpleAssetImageView(getActivity());
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImage.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mImage.setTopCrop();
        mImage.setLayoutParams(getImageLayoutParams());

        return mImage;
    }

    @Override
    public boolean startVisible() {
        return true;
    }

    @Override
    protected boolean isCardViewContainer() {
        return false;
    }

    protected void loadAsset(String assetId) {
        mImage.loadAsset(assetId);
    }

    @Override
    public void onDestroyView() {
        mImage.clearImageDrawable();
        super.onDestroyView();
    }

    public boolean hasResult() {
        return mImage.hasResult();
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        // getView() is null until onCreateView returns, so the size is only re-applied to the
        // fragment's view after that.
        if (getView() != null) {
            getView().setLayoutParams(getImageLayoutParams());
        }

        // API 16 renamed the removal method, so older levels call the earlier name.
        if (OS.hasJellyBeanLevel16()) {
            mImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            mImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    protected ViewGroup.LayoutParams getImageLayoutParams() {
        ViewGroup.MarginLayoutParams params;

        // Before the fragment has its view, the image's own params are reused; afterwards the
        // fragment view's params are used, which must be MarginLayoutParams.
        if (getView() == null) {
            params = (ViewGroup.MarginLayoutParams) mImage.getLayoutParams();
        } else {
            params = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
        }

        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }

        // For example, a 1080-pixel-wide screen gives 67.5 per unit and a height of 607 after
        // truncation.
        int width = getResources().getDisplayMetrics().widthPixels;
        float widthUnit = width / 16f;
        // the aspect ratio is 16x9
        int newHeight = (int) (widthUnit * 9f);

        params.height = newHeight;
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.card_top_margin);

        return params;
    }

    protected void setDefaultImage(int defaultImageId) {
        mImage.setDefaultImage(defaultImageId);
    }
}
