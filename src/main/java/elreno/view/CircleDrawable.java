/*
 * Draws a bitmap cut to a circle: a plain white filled circle first, then the same circle painted
 * through a clamped BitmapShader so the image fills it. onBoundsChange sets the radius from the
 * shorter side of the bounds and narrows bounds that are wider than that side around their centre.
 * draw then centres both circles in the current bounds.
 */
package elreno.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

class CircleDrawable extends BitmapDrawable {

    private BitmapShader shader;
    private int mRadius;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private Rect mDestRect = new Rect();

    public CircleDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        if (bitmap != null) {
            // A bitmap is rejected only when both its height and width are zero or negative. A
            // null bitmap skips this setup and leaves the shader null.
            if (bitmap.getHeight() <= 0 && bitmap.getWidth() <= 0)
                throw new IllegalArgumentException("Bitmap cannot be measured... cannot create CircleDrawable");
            mBitmapWidth = bitmap.getWidth();
            mBitmapHeight = bitmap.getHeight();
            setAntiAlias(true);
            getPaint().setColor(Color.WHITE);
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The radius is half the shorter side, using integer division, so 80 gives 40 and 81 also
        // gives 40.
        int smallSide = Math.min(bounds.height(), bounds.width());
        // check if even
        if (smallSide % 2 == 0) mRadius = smallSide / 2;
        else mRadius = (int) Math.floor(smallSide / 2);

        // resize the width if needed to keep in the frame
        Gravity.apply(getGravity(), mBitmapWidth, mBitmapHeight, getBounds(), mDestRect);
        copyBounds(mDestRect);
        // Bounds wider than the short side are moved in by half the surplus and narrowed to
        // smallSide - 1. For example, width 120 and height 80 give diff 40, left 20 and right 99.
        // setBounds re-enters this method with the narrower rect, whose width no longer exceeds
        // its short side, so it runs only once more.
        if (mDestRect.width() > smallSide) {
            int diff = mDestRect.width() - smallSide;
            mDestRect.left += diff / 2;
            mDestRect.right = mDestRect.left + smallSide - 1;
            setBounds(mDestRect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // white circle drawn underneath the bitmap
        canvas.drawCircle(getBounds().width() / 2 + getBounds().left, getBounds().height() / 2 + getBounds().top, mRadius, getPaint());
        // The shader is set only for the second circle and cleared afterwards, so the first circle
        // on the next draw is again a plain white fill.
        getPaint().setShader(shader);
        canvas.drawCircle(getBounds().width() / 2 + getBounds().left, getBounds().height() / 2 + getBounds().top, mRadius, getPaint());
        getPaint().setShader(null);
    }
}
