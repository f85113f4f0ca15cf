/*
 * Draws optional decoration after the AbstractAssetImageView superclass has drawn: a gradient
 * drawable stretched to the desired size, then a stroked border on all four sides or only along
 * the top and bottom. Border style, color and width come from XML attributes, with resource
 * defaults, and can be changed through setters. Each onDraw reapplies these values, so a change
 * shows at the next redraw. Nothing is drawn until the superclass reports a non-zero desired width
 * and height.
 */
package elreno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

public class SimpleAssetImageView extends AbstractAssetImageView {
    public static final int BORDER_STYLE_NONE = 0;
    public static final int BORDER_STYLE_ALL = 1;
    public static final int BORDER_STYLE_TOP_AND_BOTTOM = 2;

    private Paint mPaint;
    private float mBorderWidth;
    private int mBorderColor;
    private int mBorderStyle;
    private Drawable mGradientDrawable;
    private boolean mShowGradientLayer;

    /** Simple constructor to use when creating an SimpleAssetImageView from code. */
    public SimpleAssetImageView(Context context) {
        this(context, null);
    }

    public SimpleAssetImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleAssetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShowGradientLayer = false;
        mBorderWidth = 0;
        mBorderColor = 0xFF;

        // Attributes are read into locals, and the TypedArray is recycled before any setter runs.
        // The style is applied first, so any defaults it fills in are then overwritten by the
        // attribute color and width, or by their defaults.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SimpleAssetImageView, defStyle, 0);

        // Styleable indices: 0 = border color, 1 = border style, 2 = border width
        int borderStyle = a.getInt(1, BORDER_STYLE_NONE);
        int borderColor = a.getColor(0, getDefaultBorderColor());
        int borderWidth = a.getDimensionPixelSize(2, getDefaultBorderSize());
        a.recycle();

        setBorderStyle(borderStyle);
        setBorderColor(borderColor);
        setBorderWidth(borderWidth);
    }

    private int getDefaultBorderColor() {
        return getResources().getColor(R.color.default_image_border);
    }

    private int getDefaultBorderSize() {
        return getResources().getDimensionPixelSize(R.dimen.default_image_border);
    }

    /**
     * Accepts only the three BORDER_STYLE constants and throws IllegalArgumentException for any
     * other value. A Paint exists only while a border is enabled, and onDraw relies on that.
     * Turning a border on replaces a zero width or zero color with the resource default.
     */
    public void setBorderStyle(int borderStyle) {
        if (borderStyle != BORDER_STYLE_NONE
                && borderStyle != BORDER_STYLE_ALL && borderStyle != BORDER_STYLE_TOP_AND_BOTTOM) {
            throw new IllegalArgumentException("Invalid value for border style passed in");//NON-NLS
        }

        mBorderStyle = borderStyle;
        if (mBorderStyle == BORDER_STYLE_NONE) {
            mPaint = null;
        } else {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            if (mBorderWidth == 0)
                setBorderWidth(getDefaultBorderSize());

            if (mBorderColor == 0)
                setBorderColor(getDefaultBorderColor());
        }
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    /**
     * The resource is looked up now and stored as a plain color value.
     */
    public void setBorderColorResource(int borderColorResId) {
        mBorderColor = getResources().getColor(borderColorResId);
    }

    /**
     * The gradient drawable is loaded on first show and dropped when hidden, so showing it again
     * loads it again.
     */
    public void showGradientLayer(boolean showGradientLayer) {
        mShowGradientLayer = showGradientLayer;
        if (mShowGradientLayer) {
            if (mGradientDrawable == null) {
                mGradientDrawable = getResources().getDrawable(R.drawable.image_gradient);
            }
        } else {
            mGradientDrawable = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Don't perform until we have been measured and laid-out.
        int desiredWidth = getDesiredWidth();
        int desiredHeight = getDesiredHeight();
        if (desiredWidth == 0 || desiredHeight == 0) {
            return;
        }

        // Draw the gradient layer first
        if (mShowGradientLayer && mGradientDrawable != null) {
            mGradientDrawable.setBounds(0, 0, desiredWidth, desiredHeight);
            mGradientDrawable.draw(canvas);
        }

        // Then draw any border layer
        if (mBorderStyle != BORDER_STYLE_NONE) {
            // Color, antialiasing and width are pushed to the Paint on every draw; this is how
            // setter changes reach it.
            mPaint.setColor(mBorderColor);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(mBorderWidth);

            // Insetting by half the stroke keeps the whole stroke inside the view. Width 4 on a
            // 100x50 view gives a rectangle from (2,2) to (98,48); in top-and-bottom mode it gives
            // lines at y=2 and y=48, running from x=2 to x=98.
            float halfWidth = mBorderWidth / 2f;
            if (mBorderStyle == BORDER_STYLE_TOP_AND_BOTTOM) {
                // Only two lines for top and bottom
                canvas.drawLine(halfWidth, halfWidth, desiredWidth - halfWidth, halfWidth, mPaint);
                canvas.drawLine(halfWidth, desiredHeight - halfWidth, desiredWidth - halfWidth, desiredHeight - halfWidth, mPaint);
            } else {
                // Full border for all sides
                canvas.drawRect(halfWidth, halfWidth, desiredWidth - halfWidth, desiredHeight - halfWidth, mPaint);
            }
        }
    }
}
