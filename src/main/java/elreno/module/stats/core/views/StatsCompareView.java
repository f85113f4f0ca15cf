package elreno.module.stats.core.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.elreno.module.stats.core.R;

import elreno.OS;
import elreno.module.stats.core.utils.NumberUtils;
import elreno.util.StatsUtil;

/**
 * Draws a centered rectangle as big as the overall view. Then it draws overtop of that another rectangle with the
 * percentage width of some number representing the percentage value of the two compared values.
 */
public class StatsCompareView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private Paint mShadowPaint;
    private Paint mBorderPaint;
    private Paint mLeftPaint;
    private Paint mRightPaint;
    private Paint mNoValuePaint;

    /**
     * Starts at 0 rather than null, and the setters store 0 for a null input, so the bar math
     * always has a number to work with.
     */
    private Number mLeftNumber = 0;
    private Number mRightNumber = 0;

    private float mLeftPercent;
    private float mLeftWidth;
    private float mCurrentHalfStrokeSize;
    private float mCurrentStrokeSize;

    private int mDrawLeft;
    private int mDrawTop;
    private int mDrawBottom;
    private int mDrawRight;

    private TextView titleView;

    private TextView leftTeamValue;
    private TextView rightTeamValue;
    private ImageView leftTeamWinning;
    private ImageView rightTeamWinning;
    private TextView leftTeamText;
    private TextView rightTeamText;

    private Drawable leftArrow;
    private Drawable rightArrow;

    public StatsCompareView(Context context) {
        this(context, null);
    }

    public StatsCompareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatsCompareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = getResources();
        final LayoutInflater inflator = LayoutInflater.from(context);
        inflator.inflate(R.layout.stats_core_compare_view, this);

        titleView = (TextView) findViewById(R.id.title);

        leftTeamValue = (TextView) findViewById(R.id.leftTeamValue);
        rightTeamValue = (TextView) findViewById(R.id.rightTeamValue);
        leftTeamWinning = (ImageView) findViewById(R.id.leftTeamWinning);
        rightTeamWinning = (ImageView) findViewById(R.id.rightTeamWinning);
        leftTeamText = (TextView) findViewById(R.id.leftTeamText);
        rightTeamText = (TextView) findViewById(R.id.rightTeamText);

        leftArrow = getResources().getDrawable(R.drawable.stats_core_live_stats_arrow_active_left).mutate();
        rightArrow = getResources().getDrawable(R.drawable.stats_core_live_stats_arrow_active_right).mutate();

        leftTeamWinning.setImageDrawable(leftArrow);
        rightTeamWinning.setImageDrawable(rightArrow);

        //Init values and paint objects
        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeWidth(0);
        mShadowPaint.setColor(res.getColor(R.color.stats_compare_shadow));

        mNoValuePaint = new Paint();
        mNoValuePaint.setStyle(Paint.Style.FILL);
        mNoValuePaint.setColor(Color.LTGRAY);

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mLeftPaint = new Paint();
        mLeftPaint.setStyle(Paint.Style.FILL);

        mRightPaint = new Paint();
        mRightPaint.setStyle(Paint.Style.FILL);

        // The indices passed to the getters below are positions in the
        // R.styleable.StatsCompareView array and must follow its declared order.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatsCompareView, defStyle, 0);
        setTitle(a.getString(2));
        //Load all values provided to the layout.
        setLeftColor(a.getColor(3, res.getColor(R.color.default_left_color)));
        setRightColor(a.getColor(4, res.getColor(R.color.default_right_color)));
        setBorderColor(a.getColor(0, Color.WHITE));
        setBorderSize(a.getDimensionPixelSize(1, res.getDimensionPixelSize(R.dimen.stats_core_border_size)));
        setValueTextColor(a.getColor(9, res.getColor(R.color.default_stat_header)));
        setTitleTextColor(a.getColor(8, res.getColor(R.color.default_stat_header)));
        // The TypedArray must be recycled only after every attribute above has been read.
        a.recycle();

        // A ViewGroup skips onDraw by default, so without this the bars would never be painted.
        setWillNotDraw(false);
        // getWidth() is 0 until the first layout, so bar widths are computed from this callback
        // once a real width exists.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The int cast truncates the half stroke to whole pixels, e.g. a 3px border gives an inset
        // of 1, not 1.5.
        mCurrentHalfStrokeSize = (int) (mBorderPaint.getStrokeWidth() / 2f);
        mCurrentStrokeSize = mBorderPaint.getStrokeWidth();

        //Calculate all paint boundries.
        mDrawLeft = 1;
        mDrawTop = 1;
        // The bars end one pixel above the right value text, so they never overlap the values row.
        mDrawBottom = rightTeamValue.getTop() - 1;
        mDrawRight = getWidth() - 1;

        //Draw shadow paint and left & right paint values.
        canvas.drawRect(mDrawLeft - 1, mDrawTop + 1, mDrawRight, mDrawBottom, mShadowPaint);

        //Check to see if both values are 0
        //Check to see if both values are "null"
        //If all other checks pass we can draw the bars.
        if ((mLeftNumber == null || NumberUtils.isNumberZero(mLeftNumber)) && (mRightNumber == null || NumberUtils.isNumberZero(mRightNumber))) {
            drawBorderedRect(canvas, mDrawLeft, mDrawTop, mDrawRight, mDrawBottom, mNoValuePaint);
        } else {
            drawBorderedRect(canvas, mDrawLeft, mDrawTop, (int) (mDrawLeft + mLeftWidth), mDrawBottom, mLeftPaint);
            // The right bar starts one stroke width before the left bar ends so the two borders
            // overlap. With a width of 150 and a 2px stroke, the left bar ends at 151 and the
            // right bar starts at 149.
            drawBorderedRect(canvas, (int) (mDrawLeft + mLeftWidth - mCurrentStrokeSize), mDrawTop, mDrawRight, mDrawBottom, mRightPaint);
        }

        // Arrow visibility is refreshed on every draw, so it always follows the numbers the bars
        // were just drawn from.
        checkValues();
    }

    /**
     * A negative comparison shows the right arrow, a positive one shows the left arrow, and a tie
     * hides both.
     */
    private void checkValues() {
        if (mLeftNumber == null || mRightNumber == null) {
            nobodyWins();
        } else {
            final int differenceResult = NumberUtils.compareNumbers(mLeftNumber, mRightNumber);
            if (differenceResult == 0) {
                nobodyWins();
            } else if (differenceResult < 0) {
                rightTeamWins();
            } else {
                leftTeamWins();
            }
        }
    }

    /**
     * Draws a rect on the canvas with a border given the parameters to it.
     *
     * @param canvas     Canvas to draw on
     * @param left       Fill rect left
     * @param top        Fill rect top
     * @param right      Fill rect right
     * @param bottom     Fill rect bottom
     * @param paint      Paint for the fill section
     */
    private void drawBorderedRect(Canvas canvas, final int left,
                                  final int top, final int right, final int bottom,
                                  final Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
        // The border rect is inset by half the stroke so the centered stroke stays inside the
        // filled area.
        canvas.drawRect(left + mCurrentHalfStrokeSize, top + mCurrentHalfStrokeSize, right - mCurrentHalfStrokeSize, bottom - mCurrentHalfStrokeSize, mBorderPaint);
    }

    /**
     * Sets the centered title of the bars.
     *
     * @param title String representing the title for the bars.
     */
    public void setTitle(String title) {
        // A null or empty title keeps whatever text the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Set the left string to the provided value.
     *
     * @see StatsCompareView#setLeftValue(Number)
     */
    private void setLeftString(Number value) {
        leftTeamValue.setText(getFormattedValue(value));
        if (mRightNumber != null) {
            adjustBars();
        }
    }

    /**
     * Set the right string to the provided values.
     */
    private void setRightString(Number value) {
        rightTeamValue.setText(getFormattedValue(value));
        if (mLeftNumber != null) {
            adjustBars();
        }
    }

    /**
     * Only Double and Integer are formatted. Any other Number type, or null, shows empty text.
     */
    public CharSequence getFormattedValue(Number value) {
        if (value != null) {
            if (value instanceof Double) {
                return StatsUtil.formatDoubleToSingleDecimal((Double) value);
            } else if (value instanceof Integer) {
                return StatsUtil.formatIntegerObject((Integer) value);
            }
        }
        return "";
    }

    /**
     * Set the left value to draw as #Number. Will draw to the left of the #setTitle centered text.
     */
    public void setLeftValue(Number value) {
        // A null input is stored as 0 for the bar math, but the original value is still passed on,
        // so the text reads empty rather than zero.
        mLeftNumber = value;
        if (mLeftNumber == null) {
            mLeftNumber = 0;
        }
        setLeftString(value);
    }

    /**
     * Set the right value to draw as #Number. Will draw to the right of the #setTitle centered text.
     */
    public void setRightValue(Number value) {
        mRightNumber = value;
        if (mRightNumber == null) {
            mRightNumber = 0;
        }
        setRightString(value);
    }

    /**
     * Sets the left bars centered text.
     */
    public void setLeftBarText(String value) {
        leftTeamText.setText(value);
    }

    /**
     * Sets the right bars centered text.
     */
    public void setRightBarText(String value) {
        rightTeamText.setText(value);
    }

    /**
     * Gets the current bar width percentage. Normalize the data.
     */
    private void adjustBars() {
        if (mLeftNumber != null && mRightNumber != null) {
            Number addedAmount = NumberUtils.addNumbers(mLeftNumber, mRightNumber);
            // A zero sum is skipped, which leaves the previous width and percent in place.
            if (!NumberUtils.isNumberZero(addedAmount)) {
                mLeftPercent = NumberUtils.convertNumberToPercent(mLeftNumber, addedAmount);
                // The percent is used as a fraction of the view width, e.g. 0.4 of a 300px view
                // gives a 120px left bar.
                mLeftWidth = mLeftPercent * getWidth();
                invalidate();
            }
        }
    }

    /**
     * Sets the right bar color and tints the right arrow with it.
     */
    public void setRightColor(final int argbColor) {
        mRightPaint.setColor(argbColor);
        // MULTIPLY tints the arrow drawable with the same color as its bar.
        rightArrow.setColorFilter(new PorterDuffColorFilter(argbColor, PorterDuff.Mode.MULTIPLY));
        invalidate();
    }

    /**
     * Sets the left bar color and tints the left arrow with it.
     */
    public void setLeftColor(final int argbColor) {
        mLeftPaint.setColor(argbColor);
        leftArrow.setColorFilter(new PorterDuffColorFilter(argbColor, PorterDuff.Mode.MULTIPLY));
        invalidate();
    }

    public void setLeftTextColor(final int color) {
        leftTeamText.setTextColor(color);
    }

    public void setRightTextColor(final int color) {
        rightTeamText.setTextColor(color);
    }

    public void setBorderColor(final int argbColor) {
        mBorderPaint.setColor(argbColor);
    }

    /**
     * This does not invalidate, so a new border size shows only on the next draw.
     */
    public void setBorderSize(final int borderSize) {
        mBorderPaint.setStrokeWidth(borderSize);
    }

    /**
     * Set the color value of the central string
     */
    public void setTitleTextColor(final int argbColor) {
        titleView.setTextColor(argbColor);
    }

    /**
     * Sets the color value for the left and right facing text values.
     */
    public void setValueTextColor(final int argbColor) {
        rightTeamValue.setTextColor(argbColor);
        leftTeamValue.setTextColor(argbColor);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // The listener stays registered until a layout gives a non-zero width, then removes itself
        // so bars are sized only once here.
        if (getWidth() > 0) {
            if (mLeftNumber != null && mRightNumber != null) {
                adjustBars();
            }

            // removeOnGlobalLayoutListener exists from API 16; older versions only have the
            // deprecated name.
            if (OS.hasJellyBeanLevel16()) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    public void clear() {
        setLeftBarText(null);
        setRightBarText(null);
        mLeftNumber = 0;
        mRightNumber = 0;
        // Passing 0 here shows the formatted zero, unlike setLeftValue(null), which shows empty
        // text.
        setLeftString(mLeftNumber);
        setRightString(mRightNumber);
        invalidate();
    }

    private void leftTeamWins() {
        leftTeamWinning.setVisibility(VISIBLE);
        rightTeamWinning.setVisibility(GONE);
    }

    private void rightTeamWins() {
        leftTeamWinning.setVisibility(GONE);
        rightTeamWinning.setVisibility(VISIBLE);
    }

    private void nobodyWins() {
        leftTeamWinning.setVisibility(GONE);
        rightTeamWinning.setVisibility(GONE);
    }

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PERCENT = 1;
}
