/*
 * Draws stat points over a field image. Subclasses supply background and line images for the
 * current orientation, a width-to-height ratio, and a marker bitmap for each point type. Callers
 * add groups of points, each with a color and a bitmap. On every draw the view finds where the
 * line image sits on screen, turns that into a per-axis scale and offset, and stamps each point's
 * bitmap centered on its mapped position. Measuring sizes the free dimension from the ratio and
 * applies padding that depends on orientation.
 */
package elreno.module.stats.core.maps;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrera.fan360.ParticipantStatMetadata;
import com.melrera.fan360.Player;
import com.melrera.elreno.module.stats.core.R;

import java.util.ArrayList;
import java.util.List;

import elreno.domain.TeamType;
import elreno.module.stats.core.domain.BucketedTouchWrapper;
import elreno.module.stats.core.domain.ThingToDraw;

public abstract class BaseStatsMap<T extends ParticipantStatMetadata, S extends Enum<?>> extends ImageView
{
    /**
     * One paint is reused for every point bitmap, and setColor changes its color filter once per
     * group.
     */
    private Paint mPaint = new Paint();

    //scalers and offsets for framing the lines bitmap
    private float mXScale;
    private float mYScale;
    private float mXOffset;
    private float mYOffset;

    /**
     * Point groups are kept in the order they were added and drawn in that order, so later groups
     * paint over earlier ones. Adding a group does not invalidate the view, so a new group appears
     * on the next draw.
     */
    private List<ThingToDraw<T>> thingsToDraw = new ArrayList<ThingToDraw<T>>();
    /**
     * Both padding sizes are read from dimension resources once; onMeasure picks one according to
     * the orientation in effect at measure time.
     */
    private final int mPortraitPadding;
    private final int mLandscapePadding;

    public BaseStatsMap(Context context)
    {
        this(context, null);
    }

    public BaseStatsMap(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BaseStatsMap(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // draw in a software layer
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //need to set this for getDrawingCache to work
        setDrawingCacheEnabled(true);

        mPortraitPadding = getResources().getDimensionPixelOffset(R.dimen.stats_map_min_portrait_padding);
        mLandscapePadding = getResources().getDimensionPixelOffset(R.dimen.stats_map_min_landscape_padding);
        // we will center both landscape and portrait
        setScaleType(ScaleType.FIT_CENTER);

        // The abstract resource getters run here, during construction and before any subclass
        // field initializers run, so their results must not depend on subclass fields.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            initOrientationLandscape();
        }
        else
        {
            initOrientationPortrait();
        }
    }

    /**
     * Points and color are taken from the wrapper, and the marker bitmap is resolved for the
     * wrapper's type when the group is added.
     */
    public void addPoints(BucketedTouchWrapper<T,S> bucketedPoints)
    {
        ThingToDraw<T> thingToDraw = new ThingToDraw<T>();
        thingToDraw.points = bucketedPoints.getPoints();
        thingToDraw.color = bucketedPoints.getColor();
        thingToDraw.bitmap = getBitmapForType(bucketedPoints.getType());
        addThingToDraw(thingToDraw);
    }

    public void addPoints(List<T> points, S pointType, int color)
    {

        ThingToDraw<T> thingToDraw = new ThingToDraw<T>();
        thingToDraw.points = points;
        thingToDraw.color = color;
        thingToDraw.bitmap = getBitmapForType(pointType);

        addThingToDraw(thingToDraw);
    }

    public void clear()
    {
        thingsToDraw.clear();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // In the layout editor the scales and offsets are not recomputed, so they keep their
        // earlier values, which are zero at first.
        if (!isInEditMode())
        {
            // Maps the drawable's intrinsic bounds through the image matrix to find where
            // FIT_CENTER placed the line image inside the view.
            RectF dst = new RectF();
            dst.right = getDrawable().getIntrinsicWidth();
            dst.bottom = getDrawable().getIntrinsicHeight();
            Matrix imageMatrix = getImageMatrix();
            imageMatrix.mapRect(dst);
            Rect drawRect = new Rect();
            drawRect.left = Math.round(dst.left);
            drawRect.right = Math.round(dst.right);
            drawRect.top = Math.round(dst.top);
            drawRect.bottom = Math.round(dst.bottom);

            //NOTE: for stats sdk, we enforce all x,y points to be from 0 to 100.
            mXScale = drawRect.width() / 100.0F;
            // Example: a drawn image of 600 by 400 pixels gives scales of 6 and 4. With left 40
            // and top 20 as offsets, drawPoint maps point (50, 25) to (340, 120) before centering
            // the bitmap.
            mYScale = drawRect.height() / 100.0F;

            mXOffset = drawRect.left;
            mYOffset = drawRect.top;
        }

        // draw lines
        super.onDraw(canvas);
        //draw points
        for (ThingToDraw<T> thingToDraw : thingsToDraw)
        {
            List<T> points = thingToDraw.points;
            if (points != null)
            {
                // A color of 0 skips setColor, so the group is drawn with whatever filter the
                // previous group left on the shared paint.
                if (thingToDraw.color != 0)
                {
                    setColor(thingToDraw.color);
                }
                for (T point : points)
                {
                    // intValue truncates each coordinate before scaling, so any fractional part of
                    // a position is dropped.
                    drawPoint(point.x.intValue(), point.y.intValue(), thingToDraw.bitmap, mPaint, canvas);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int widthSizeMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSizeMode = MeasureSpec.getMode(heightMeasureSpec);

        // When the width is fixed and the height wraps, the height comes from the ratio: a width
        // of 900 with a ratio of 1.5 gives an exact height of 600. The next branch does the
        // reverse when the height is fixed and the width wraps.
        if ((layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT || widthSizeMode == MeasureSpec.EXACTLY)
                && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / getWidthToHeightRatio());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        else if ((layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT || heightSizeMode == MeasureSpec.EXACTLY)
                && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = (int) (height * getWidthToHeightRatio());
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        int paddingSize;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            paddingSize = mPortraitPadding;
        }
        else
        {
            paddingSize = mLandscapePadding;
        }

        setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void addThingToDraw(ThingToDraw<T> thingToDraw)
    {
        thingsToDraw.add(thingToDraw);
    }

    /**
     * The scale and offsets come from the most recent onDraw. The bitmap is shifted back by half
     * its scaled width and height so that it is centered on the mapped point.
     */
    protected void drawPoint(int pointX, int pointY, Bitmap bitmapToDraw, Paint paint, Canvas canvas)
    {
        pointX = (int) ((pointX * mXScale) + mXOffset);
        pointY = (int) ((pointY * mYScale) + mYOffset);
        int xOffset = bitmapToDraw.getScaledWidth(canvas) / 2;//offset based on width
        int yOffset = bitmapToDraw.getScaledHeight(canvas) / 2;//offset based on height
        canvas.drawBitmap(bitmapToDraw, pointX - xOffset + getPaddingLeft(), pointY - yOffset + getPaddingLeft(), paint);
    }

    /**
     * This variant scales the rect's center without adding the offsets, and it shifts the bitmap
     * by the fixed amount from getPointDrawableOffset rather than by half the bitmap's size.
     */
    protected void drawPoint(Rect points, Bitmap bitmapToDraw, Paint paint, Canvas canvas)
    {
        int pointX = (int) (points.exactCenterX() * mXScale);
        int pointY = (int) (points.exactCenterY() * mYScale);

        canvas.drawBitmap(bitmapToDraw, pointX - getPointDrawableOffset(), pointY - getPointDrawableOffset(), paint);
    }

    protected abstract int getPointDrawableOffset();

    protected abstract float getWidthToHeightRatio();

    public abstract int getLinesColor();

    protected abstract int getBackgroundColor();

    protected abstract int getLandscapeBackgroundResource();

    protected abstract int getLandscapeLinesResource();

    protected abstract int getPortraitBackgroundResource();

    protected abstract int getPortraitLinesResource();

    /**
     * Called by both addPoints overloads to choose the marker image for a point type.
     */
    protected abstract Bitmap getBitmapForType(S type);

    private void initOrientationLandscape()
    {
        setBackgroundResource(getLandscapeBackgroundResource());
        setImageResource(getLandscapeLinesResource());
    }

    private void initOrientationPortrait()
    {
        setBackgroundResource(getPortraitBackgroundResource());
        setImageResource(getPortraitLinesResource());
    }

    /**
     * MULTIPLY tints the marker: each pixel is multiplied by the color, so white areas take on the
     * color and transparent areas stay transparent.
     */
    private void setColor(int color)
    {
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Callback contracts declared for users of the map; nothing in this class calls them.
     */
    @SuppressWarnings("UnusedDeclaration")
    public interface OnPlayerSelectedListener
    {
        public void onPlayerSelected(Player player, TeamType teamKey);
    }

    @SuppressWarnings("UnusedDeclaration")
    public interface OnTeamSelectedListener
    {
        public void onTeamSelected(TeamType teamKey);
    }
}
