/*
 * Image view that shows its bitmap as a circle with a stroked border drawn on top. Both direct
 * bitmap sets and the faded-in asset results are wrapped in CircleDrawable. onDraw draws the image
 * first and then the border ring. The ring's radius follows half the view width until setRadius
 * fixes it.
 */
package elreno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

public class CircleAssetImageView extends PlayerImageView {
     private Paint borderPaint = new Paint();
   /**
    * Kept so onDraw can pull the ring inward by half the stroke.
    */
   private float mStrokeWidth;
    private int mRadius;
    private boolean mNaturalRadius;

    public CircleAssetImageView(Context context) {
        this(context, null);
    }

    public CircleAssetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAssetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
        setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.asset_image_view_thumbnail_image_border));
        borderPaint.setAntiAlias(true);
        mNaturalRadius = true;
        // The ring is centred on the full view size and ignores padding, so padding is cleared to
        // keep the image and ring aligned.
        setPadding(0,0,0,0);
     }

    @Override
    public void setBorderColor(final int borderColor) {
        // Field initializers run only after the superclass constructor returns, so borderPaint is
        // null if that constructor calls this override.
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
        }
    }

    @Override
    public void setBorderWidth(final float borderWidth) {
        // Unlike setStrokeWidth, this leaves mStrokeWidth unchanged, so the ring's inset still
        // uses the earlier width.
        if (borderPaint != null) {
            borderPaint.setStrokeWidth(borderWidth);
        }
    }

    /**
     * Same function as setBorderWidth(w) but also stores the width so the
     * border circle can be drawn inside the view's bounds.
     */
    public void setStrokeWidth(float w) {
        if (borderPaint != null) {
            borderPaint.setStrokeWidth(w);
            mStrokeWidth = w;
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (mNaturalRadius) {
            // Integer division happens before floor, so a width of 101 gives a radius of 50.
            mRadius = (int) Math.floor(getWidth()/2);
        }
        // Draws the image first so the border lies over it. For width 100 and stroke 4, the ring
        // is drawn at radius 48 and spans 46 to 50, staying inside the view.
        super.onDraw(canvas);
        //draw circle for our border
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius - mStrokeWidth/2, borderPaint);
    }

    /**
     * Call to set the radius
     */
    public void setRadius(final int radius) {
        // Turns off width tracking, so later resizes keep this radius.
        mNaturalRadius = false;
        mRadius = radius;
    }

    public void setImageResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // decodeResource returns null for a resource it cannot decode; the view is then cleared
        // instead of showing a broken drawable.
        if (bitmap == null) {
            clearImageDrawable();
        } else {
            setImageBitmap(bitmap);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        super.setImageDrawable(new CircleDrawable(getResources(), bitmap));
    }

    @Override
    public Drawable createDrawableForBitmap(Bitmap bitmap) {
        // Used by the transition path, so images that fade in are circular as well.
        return new CircleDrawable(getResources(), bitmap);
    }
}
