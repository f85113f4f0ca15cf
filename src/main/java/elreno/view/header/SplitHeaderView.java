/*
 * Draws a header split down the middle into two stat areas, each crossed by a slanted line that
 * separates two sub-values with their own sub-headers. The constructor copies XML attributes into
 * fields and then calls initLayout, which builds the layout through the superclass, binds the
 * eight sub text views and registers a one-shot global-layout listener on firstStat. That listener
 * measures firstStat and stores the slant geometry that onDraw reads, so before the first layout
 * pass with a nonzero width both ends of each slanted line fall on the same point. The public
 * setters change text afterwards.
 */
package elreno.view.header;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.OS;

public class SplitHeaderView extends CustomHeaderView implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView firstValue1;
    private TextView firstValue2;
    private TextView secondValue1;
    private TextView secondValue2;

    private TextView firstHeader1;
    private TextView firstHeader2;
    private TextView secondHeader1;
    private TextView secondHeader2;

    /**
     * Paint for the slanted lines only; the dividers and header rules use the superclass paint
     * from getPaint().
     */
    private Paint mSplitPaint = new Paint();

    /**
     * Vertical span of the slanted lines in firstStat's coordinates, set in onGlobalLayout; both
     * stay 0 until then.
     */
    private int mInnerTop;
    private int mInnerBottom;
    /**
     * Horizontal offset of each slanted line's ends from the stat's centre, derived from ANGLE and
     * the inner height.
     */
    private float splitYDifference = 0f;

    private String mFirstSubValue1Default;
    private String mFirstSubValue2Default;
    private String mSecondSubValue1Default;
    private String mSecondSubValue2Default;

    private String mFirstSubHeader1;
    private String mFirstSubHeader2;
    private String mSecondSubHeader1;
    private String mSecondSubHeader2;

    /**
     * Tilt of the slanted lines away from vertical, in degrees.
     */
    private static final int ANGLE = 30;

    public SplitHeaderView(Context context) {
        this(context, null);
    }

    public SplitHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Even indices 0 to 6 hold the sub-headers, odd indices 1 to 7 the sub-value defaults, and
        // index 8 the split colour.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplitHeaderView, defStyle, 0);

        // A missing or empty default falls back to the superclass's getDefaultValueString().
        mFirstSubValue1Default = a.getString(1);
        if (TextUtils.isEmpty(mFirstSubValue1Default)) {
            mFirstSubValue1Default = getDefaultValueString();
        }
        mFirstSubValue2Default = a.getString(3);
        if (TextUtils.isEmpty(mFirstSubValue2Default)) {
            mFirstSubValue2Default = getDefaultValueString();
        }
        mSecondSubValue1Default = a.getString(5);
        if (TextUtils.isEmpty(mSecondSubValue1Default)) {
            mSecondSubValue1Default = getDefaultValueString();
        }
        mSecondSubValue2Default = a.getString(7);
        if (TextUtils.isEmpty(mSecondSubValue2Default)) {
            mSecondSubValue2Default = getDefaultValueString();
        }

        // Sub-headers get no fallback; a null here leaves the layout's own text in place.
        mFirstSubHeader1 = a.getString(0);
        mFirstSubHeader2 = a.getString(2);
        mSecondSubHeader1 = a.getString(4);
        mSecondSubHeader2 = a.getString(6);

        // Without the attribute the split takes the border colour.
        int splitColor = a.getColor(8, mBorderColor);
        mSplitPaint.setColor(splitColor);
        mSplitPaint.setStrokeWidth(3);
        mSplitPaint.setAntiAlias(true);

        // Recycled before initLayout, which reads only the fields copied above.
        a.recycle();

        initLayout();
    }

    @Override
    protected void initLayout() {
        super.initLayout(true);

        // The split geometry needs firstStat's measured size, which exists only after layout, so
        // onGlobalLayout computes it.
        firstStat.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Add the values and headers
        firstValue1 = (TextView) findViewById(R.id.firstValue1);
        // An empty default keeps whatever text the layout file gives the view.
        if (!TextUtils.isEmpty(mFirstSubValue1Default)) {
            firstValue1.setText(mFirstSubValue1Default);
        }
        mTextViews.add(firstValue1);
        firstValue2 = (TextView) findViewById(R.id.firstValue2);
        if (!TextUtils.isEmpty(mFirstSubValue2Default)) {
            firstValue2.setText(mFirstSubValue2Default);
        }
        mTextViews.add(firstValue2);

        firstHeader1 = (TextView) findViewById(R.id.firstHeader1);
        mTextViews.add(firstHeader1);
        if (!TextUtils.isEmpty(mFirstSubHeader1)) {
            firstHeader1.setText(mFirstSubHeader1);
        }
        firstHeader2 = (TextView) findViewById(R.id.firstHeader2);
        mTextViews.add(firstHeader2);
        if (!TextUtils.isEmpty(mFirstSubHeader2)) {
            firstHeader2.setText(mFirstSubHeader2);
        }

        secondValue1 = (TextView) findViewById(R.id.secondValue1);
        if (!TextUtils.isEmpty(mSecondSubValue1Default)) {
            secondValue1.setText(mSecondSubValue1Default);
        }
        mTextViews.add(secondValue1);
        secondValue2 = (TextView) findViewById(R.id.secondValue2);
        if (!TextUtils.isEmpty(mSecondSubValue2Default)) {
            secondValue2.setText(mSecondSubValue2Default);
        }
        mTextViews.add(secondValue2);

        secondHeader1 = (TextView) findViewById(R.id.secondHeader1);
        mTextViews.add(secondHeader1);
        if (!TextUtils.isEmpty(mSecondSubHeader1)) {
            secondHeader1.setText(mSecondSubHeader1);
        }

        secondHeader2 = (TextView) findViewById(R.id.secondHeader2);
        mTextViews.add(secondHeader2);
        if (!TextUtils.isEmpty(mSecondSubHeader2)) {
            secondHeader2.setText(mSecondSubHeader2);
        }

        this.setTextColor(mTextColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Header rules sit at half of firstHeader's bottom edge, using integer division, so a
        // bottom of 41 gives y = 20.
        if (!noHeaders) {
            // Horizontal line beside the first header
            canvas.drawLine(firstHeader.getRight(), firstHeader.getBottom() / 2, secondHeader.getLeft() + this.getWidth() / 2, firstHeader.getBottom() / 2, getPaint());
            // Horizontal line beside the second header
            canvas.drawLine(secondHeader.getRight() + this.getWidth() / 2, firstHeader.getBottom() / 2, this.getWidth(), firstHeader.getBottom() / 2, getPaint());
        }

        // Vertical divider down the middle of the view
        canvas.drawLine(this.getWidth() / 2, mVerticalGap, this.getWidth() / 2, this.getHeight(), getPaint());

        // Draw the split. Center it on the first stat relative to this view.
        float halfFirstWidth = firstStat.getWidth() / 2;
        // Runs from upper right to lower left: with firstStat 200 wide and an offset of 28.87,
        // from x = 128.87 at mInnerTop to x = 71.13 at mInnerBottom. The half width is integer
        // division, so a width of 201 still centres at 100.
        canvas.drawLine(halfFirstWidth + splitYDifference, mInnerTop, firstStat.getWidth() / 2 - splitYDifference, mInnerBottom, mSplitPaint);

        // Duplicate the above split on the second statistic.
        float offsetHalfWidth = firstStat.getWidth() / 2 + splitYDifference;
        // The same line shifted by secondStat's left edge; it reuses firstStat's width and inner
        // span, so both splits have the same shape.
        float secondOffsetX = secondStat.getLeft() + offsetHalfWidth;
        float innerTop = mInnerTop;
        float oppositeHalfWidth = firstStat.getWidth() / 2 - splitYDifference;
        canvas.drawLine(secondOffsetX, innerTop, secondStat.getLeft() + oppositeHalfWidth, mInnerBottom, mSplitPaint);
    }

    /**
     * Value setters pass any text, null or empty included, straight to the view, and do nothing
     * until initLayout has bound it.
     */
    public void setFirstSubValue1(String value) {
        if (firstValue1 != null) {
            firstValue1.setText(value);
        }
    }

    public void setFirstSubValue2(String value) {
        if (firstValue2 != null) {
            firstValue2.setText(value);
        }
    }

    public void setSecondSubValue1(String value) {
        if (secondValue1 != null) {
            secondValue1.setText(value);
        }
    }

    public void setSecondSubValue2(String value) {
        if (secondValue2 != null) {
            secondValue2.setText(value);
        }
    }

    public void setSplitColor(int color) {
        mSplitPaint.setColor(color);
        invalidate();
    }

    /**
     * Header setters ignore null or empty text and keep the current header.
     */
    public void setFirstSubHeader1(String header) {
        if (!TextUtils.isEmpty(header) && firstHeader1 != null) {
            firstHeader1.setText(header);
        }
    }

    public void setFirstSubHeader2(String header) {
        if (!TextUtils.isEmpty(header) && firstHeader2 != null) {
            firstHeader2.setText(header);
        }
    }

    public void setSecondSubHeader1(String header) {
        if (!TextUtils.isEmpty(header) && secondHeader1 != null) {
            secondHeader1.setText(header);
        }
    }

    public void setSecondSubHeader2(String header) {
        if (!TextUtils.isEmpty(header) && secondHeader2 != null) {
            secondHeader2.setText(header);
        }
    }

    /**
     * Applies the same rule to the second header declared in the superclass.
     */
    public void setSecondHeader(String header) {
        if (!TextUtils.isEmpty(header) && secondHeader != null) {
            secondHeader.setText(header);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // A zero width means firstStat has not been sized yet; the listener stays registered and
        // tries again on the next layout pass.
        if (firstStat.getWidth() > 0) {
            mInnerTop = firstHeader.getBottom() + mLineTopMargin;
            mInnerBottom = firstStat.getBottom() - mLineTopMargin;
            int innerHeight = mInnerBottom - mInnerTop;
            // innerHeight / 2 is integer division; for innerHeight 100 the offset is 50 × tan 30°
            // ≈ 28.87, so each line drifts about 57.7 px sideways over its 100 px height.
            splitYDifference = (float) (innerHeight / 2 * Math.tan(Math.toRadians(ANGLE)));

            // Removed once the geometry is stored, so later layouts never recompute it; the
            // removal method is chosen by API level.
            if (OS.hasJellyBeanLevel16()) {
                firstStat.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                firstStat.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.header_view_split;
    }
}
