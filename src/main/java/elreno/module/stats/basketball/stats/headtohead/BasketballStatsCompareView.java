/*
 * Shows two team values side by side with a horizontal bar split in proportion to them, plus a
 * title, labels and an arrow beside the larger value. Callers set each side with a value setter;
 * the raw number is kept for the bar and the comparison, while its formatted text goes to the
 * inflated TextViews. Once both sides have a number, adjustBars turns the left share into a pixel
 * width and requests a redraw. onDraw paints the split bar from that width and then re-checks
 * which side leads. The width depends on getWidth(), so a one-shot global layout listener repeats
 * the calculation once the view has a real size.
 */
package elreno.module.stats.basketball.stats.headtohead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.elreno.module.stats.basketball.R;

import elreno.OS;
import elreno.module.stats.core.utils.NumberUtils;
import elreno.util.StatsUtil;

public class BasketballStatsCompareView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_PERCENT = 1;
  /**
   * Both numbers start at 0 rather than null, so the draw and compare paths treat an unset side as
   * zero; the setters also store 0 in place of null.
   */
  private Number mLeftNumber = 0;
  private Number mRightNumber = 0;

  private int mDrawLeft;
  private int mDrawTop;
  private int mDrawBottom;
  private int mDrawRight;
  private float mLeftPercent;
  /**
   * Pixel width of the left part of the bar, set in adjustBars; it keeps its last value whenever
   * the sum of both sides is zero.
   */
  private float mLeftWidth;
  private float mCurrentHalfStrokeSize;
  private float mCurrentStrokeSize;

  private Paint mBorderPaint = new Paint();
  private Paint mLeftPaint = new Paint();
  private Paint mRightPaint = new Paint();
  private Paint mNoValuePaint = new Paint();
  private Paint mShadowPaint = new Paint();

  private TextView titleView;
  private TextView leftTeamValue;
  private TextView rightTeamValue;
  private ImageView leftTeamWinning;
  private ImageView rightTeamWinning;
  private TextView leftTeamText;
  private TextView rightTeamText;
  private Drawable leftArrow;
  private Drawable rightArrow;

  public BasketballStatsCompareView(Context context) {
    this(context, null);
  }

  public BasketballStatsCompareView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BasketballStatsCompareView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Resources res = getResources();

    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.stats_core_compare_view, this);

    titleView = (TextView) findViewById(R.id.title);
    leftTeamValue = (TextView) findViewById(R.id.leftTeamValue);
    rightTeamValue = (TextView) findViewById(R.id.rightTeamValue);

    leftTeamWinning = (ImageView) findViewById(R.id.leftTeamWinning);
    rightTeamWinning = (ImageView) findViewById(R.id.rightTeamWinning);

    leftTeamText = (TextView) findViewById(R.id.leftTeamText);
    rightTeamText = (TextView) findViewById(R.id.rightTeamText);

    // mutate() gives these drawables their own state, so the colour filters set later tint only
    // these copies and not other users of the same resource.
    leftArrow = getResources().getDrawable(R.drawable.stats_core_live_stats_arrow_active_left).mutate();
    rightArrow = getResources().getDrawable(R.drawable.stats_core_live_stats_arrow_active_right).mutate();

    leftTeamWinning.setImageDrawable(leftArrow);
    rightTeamWinning.setImageDrawable(rightArrow);

    // In Android a stroke width of 0 draws a one-pixel hairline, which is used here as the outline
    // under the bar.
    mShadowPaint.setStyle(Style.STROKE);
    mShadowPaint.setStrokeWidth(0);
    mShadowPaint.setColor(res.getColor(R.color.stats_compare_shadow));

    mNoValuePaint.setStyle(Style.FILL);
    mNoValuePaint.setColor(Color.LTGRAY);

    mBorderPaint.setStyle(Style.STROKE);
    mLeftPaint.setStyle(Style.FILL);
    mRightPaint.setStyle(Style.FILL);
    // Styled attributes are read by index, and each setter falls back to a resource default when
    // the attribute is absent; the array is recycled after the last read.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StatsCompareView, defStyle, 0);

    // An absent or empty title is ignored by setTitle, so the title text from the layout stays.
    setTitle(typedArray.getString(2));
    setLeftColor(typedArray.getColor(3, res.getColor(R.color.default_left_color)));
    setRightColor(typedArray.getColor(4, res.getColor(R.color.default_right_color)));

    setBorderColor(typedArray.getColor(0, Color.WHITE));
    setBorderSize(typedArray.getDimensionPixelSize(1, res.getDimensionPixelSize(R.dimen.stats_core_border_size)));

    setValueTextColor(typedArray.getColor(9, res.getColor(R.color.default_stat_header)));

    setTitleTextColor(typedArray.getColor(8, res.getColor(R.color.default_stat_header)));

    typedArray.recycle();

    // A ViewGroup skips onDraw by default, so without this flag the bar would never be painted.
    setWillNotDraw(false);

    getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  @Override
  public void onDraw(final Canvas c) {
    super.onDraw(c);

    // The half stroke is truncated to whole pixels: a 3px border gives an inset of 1.
    mCurrentHalfStrokeSize = (int) (mBorderPaint.getStrokeWidth() / 2);
    mCurrentStrokeSize = mBorderPaint.getStrokeWidth();

    // The bar spans the width less a 1px margin and ends just above the value text, so its height
    // follows where rightTeamValue is laid out.
    mDrawLeft = 1;
    mDrawTop = 1;
    mDrawBottom = rightTeamValue.getTop() - 1;
    mDrawRight = getWidth() - 1;

    c.drawRect(mDrawLeft - 1, mDrawTop + 1, mDrawRight, mDrawBottom, mShadowPaint);

    // If either side is non-zero, both coloured parts are drawn; if both are zero, including unset
    // sides, one grey bar fills the whole span.
    if ((mLeftNumber != null && !NumberUtils.isNumberZero(mLeftNumber)) || (mRightNumber != null && !NumberUtils.isNumberZero(mRightNumber))) {
      drawBorderedRect(c, mDrawLeft, mDrawTop, (int) (mDrawLeft + mLeftWidth), mDrawBottom, mLeftPaint);
      // The right part starts one stroke width before the left part ends, so their borders
      // overlap: with mLeftWidth 100 and a 2px stroke, the left part ends at 101 and the right
      // begins at 99.
      drawBorderedRect(c, (int) (mDrawLeft + mLeftWidth - mCurrentStrokeSize), mDrawTop, mDrawRight, mDrawBottom, mRightPaint);
    } else {
      drawBorderedRect(c, mDrawLeft, mDrawTop, mDrawRight, mDrawBottom, mNoValuePaint);
    }
    // Arrow visibility is refreshed on every draw from the current numbers.
    checkValues();

  }

  /**
   * Shows the arrow of the side with the larger number, and neither arrow on a tie or when a side
   * is null; a negative compareNumbers result means the right side is larger.
   */
  private void checkValues() {
    if (mLeftNumber != null && mRightNumber != null) {
      int comparison = NumberUtils.compareNumbers(mLeftNumber, mRightNumber);
      if (comparison == 0) {
        nobodyWins();
      } else if (comparison < 0) {
        rightTeamWins();
      } else {
        leftTeamWins();
      }

    } else {
      nobodyWins();
    }
  }

  /**
   * Fills the rectangle, then strokes an outline inset by half the stroke width, so the whole
   * border lies within the filled area.
   */
  private void drawBorderedRect(final Canvas canvas, final int left, final int top, final int right, final int bottom, final Paint fillPaint) {
    canvas.drawRect(left, top, right, bottom, fillPaint);
    canvas.drawRect(left + mCurrentHalfStrokeSize, top + mCurrentHalfStrokeSize, right - mCurrentHalfStrokeSize, bottom - mCurrentHalfStrokeSize,
        mBorderPaint);
  }

  public void setTitle(final String title) {
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }
  }

  /**
   * The bars are recalculated only once the other side also has a number; until then only this
   * side's text changes.
   */
  private void setLeftString(final Number leftValue) {
    leftTeamValue.setText(getFormattedValue(leftValue));
    if (mRightNumber != null) {
      adjustBars();
    }
  }

  private void setRightString(final Number rightValue) {
    rightTeamValue.setText(getFormattedValue(rightValue));
    if (mLeftNumber != null) {
      adjustBars();
    }
  }

  /**
   * Same as setLeftString but appends a percent sign to the text; the bar still uses the raw
   * number.
   */
  private void setLeftStringWithPercent(final Number leftValue) {
    leftTeamValue.setText(getFormattedValue(leftValue) + "%");
    if (mRightNumber != null) {
      adjustBars();
    }
  }

  private void setRightStringWithPercent(final Number rightValue) {
    rightTeamValue.setText(getFormattedValue(rightValue) + "%");
    if (mLeftNumber != null) {
      adjustBars();
    }
  }

  /**
   * Only Double and Integer values are formatted; null or any other Number subtype gives an empty
   * string.
   */
  public CharSequence getFormattedValue(final Number value) {
    if (value != null) {
      if (value instanceof Double) {
        return StatsUtil.formatDoubleToSingleDecimal((Double) value);
      } else if (value instanceof Integer) {
        return StatsUtil.formatIntegerObject((Integer) (value));
      }
    }
    return "";
  }

  /**
   * A null value is stored as 0 for the bar and the comparison, but the original null is what gets
   * formatted, so the text goes empty while the bar counts the side as zero.
   */
  public void setLeftValue(final Number leftValue) {
    mLeftNumber = leftValue;
    if (mLeftNumber == null) {
      mLeftNumber = 0;
    }
    setLeftString(leftValue);
  }

  public void setRightValue(final Number rightValue) {
    mRightNumber = rightValue;
    if (mRightNumber == null) {
      mRightNumber = 0;
    }
    setRightString(rightValue);
  }

  /**
   * Percent variant of setLeftValue, with the same null handling.
   */
  public void setLeftValueWithPercent(final Number leftValue) {
    mLeftNumber = leftValue;
    if (mLeftNumber == null) {
      mLeftNumber = 0;
    }
    setLeftStringWithPercent(leftValue);
  }

  public void setRightValueWithPercent(final Number rightValue) {
    mRightNumber = rightValue;
    if (mRightNumber == null) {
      mRightNumber = 0;
    }
    setRightStringWithPercent(rightValue);
  }

  public void setLeftBarText(final String leftBarText) {
    leftTeamText.setText(leftBarText);
  }

  public void setRightBarText(final String rightBarText) {
    rightTeamText.setText(rightBarText);
  }

  /**
   * The share returned by convertNumberToPercent is multiplied by getWidth(): with a share of 0.75
   * on a 400px view, the left bar is 300px wide. A zero sum leaves mLeftWidth unchanged and
   * triggers no redraw.
   */
  private void adjustBars() {
    if (mLeftNumber != null && mRightNumber != null) {
      Number sum = NumberUtils.addNumbers(mLeftNumber, mRightNumber);
      if (!NumberUtils.isNumberZero(sum)) {

        mLeftPercent = NumberUtils.convertNumberToPercent(mLeftNumber, sum);

        mLeftWidth = mLeftPercent * (float) getWidth();

        invalidate();
      }
    }
  }

  /**
   * Multiplying the arrow's pixels by the colour tints the arrow to match the bar colour of its
   * side.
   */
  public void setRightColor(final int color) {
    mRightPaint.setColor(color);
    rightArrow.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    invalidate();
  }

  public void setLeftColor(final int color) {
    mLeftPaint.setColor(color);
    leftArrow.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    invalidate();
  }

  public void setLeftTextColor(final int color) {
    leftTeamText.setTextColor(color);
  }

  public void setRightTextColor(final int color) {
    rightTeamText.setTextColor(color);
  }

  /**
   * Border colour and size are taken from mBorderPaint at the next draw.
   */
  public void setBorderColor(final int color) {
    mBorderPaint.setColor(color);
  }

  public void setBorderSize(final int size) {
    mBorderPaint.setStrokeWidth(size);
  }

  public void setTitleTextColor(final int color) {
    titleView.setTextColor(color);
  }

  public void setValueTextColor(final int color) {
    rightTeamValue.setTextColor(color);
    leftTeamValue.setTextColor(color);
  }

  @SuppressLint("NewApi")
  @Override
  public void onGlobalLayout() {
    // Before the first layout getWidth() is 0, which would give a zero-width bar. The listener
    // acts on the first non-zero width and then removes itself, so later size changes are applied
    // only when a value is set again.
    if (getWidth() > 0) {
      if (mLeftNumber != null && mRightNumber != null) {
        adjustBars();
      }

      // The newer removal method is used when OS.hasJellyBeanLevel16 reports true, and the
      // deprecated one otherwise.
      if (OS.hasJellyBeanLevel16()) {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
      } else {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    }
  }

  /**
   * Setting both numbers to 0 makes adjustBars skip its update, so this explicit invalidate is
   * what redraws the grey empty bar and hides the arrows.
   */
  public void clear() {
    setLeftBarText(null);
    setRightBarText(null);
    mLeftNumber = 0;
    mRightNumber = 0;
    setLeftString(mLeftNumber);
    setRightString(mRightNumber);
    invalidate();
  }

  private void leftTeamWins() {
    leftTeamWinning.setVisibility(View.VISIBLE);
    rightTeamWinning.setVisibility(View.GONE);
  }

  private void rightTeamWins() {
    leftTeamWinning.setVisibility(View.GONE);
    rightTeamWinning.setVisibility(View.VISIBLE);
  }

  private void nobodyWins() {
    leftTeamWinning.setVisibility(View.GONE);
    rightTeamWinning.setVisibility(View.GONE);
  }

}
