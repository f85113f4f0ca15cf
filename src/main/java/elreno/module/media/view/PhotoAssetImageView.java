package elreno.module.media.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import elreno.view.AbstractAssetImageView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Asset image view that can be pinch-zoomed and panned, through a PhotoViewAttacher. The zoom is
 * reset to fit each new drawable.
 */
public class PhotoAssetImageView extends AbstractAssetImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoAssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may set a drawable before the attacher exists.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
