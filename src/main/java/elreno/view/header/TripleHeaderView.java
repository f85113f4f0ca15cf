/*
 * Shows three values with their headers in columns separated by vertical lines. The constructor
 * reads value types, headers and default values from attributes, filling empty defaults with a
 * string chosen by each value's type, then sets noHeaders and calls initLayout, which inflates the
 * layout itself and binds the text views. onDraw draws only the dividers, and setValue2 and
 * setValue3 fall back to the stored defaults when given no usable text.
 */
package elreno.view.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.melrera.elreno.core.R;

/**
 * TripleHeaderView is a header with three bits of information, divided by vertical lines
 * into three portions.
 */
public class TripleHeaderView extends CustomHeaderView {

    protected TextView secondValue;
    protected TextView thirdValue;

    protected TextView thirdHeader;

    /**
     * Optional view; when the layout has it, the second divider is not drawn.
     */
    protected TextView statCenter;

    /**
     * Read from attributes and used here only to choose each value's fallback default.
     */
    protected int mFirstValueType;
    protected int mSecondValueType;
    protected int mThirdValueType;

    protected String mFirstHeaderValue;
    protected String mSecondHeaderValue;
    protected String mThirdHeaderValue;

    protected String mFirstValueDefault;
    protected String mSecondValueDefault;
    protected String mThirdValueDefault;

    public TripleHeaderView(Context context) {
        this(context, null);
    }

    public TripleHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripleHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0, 2 and 5 hold the headers, 1, 3 and 4 the value defaults, and 6 to 8 the value
        // types, each type defaulting to 0.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TripleStatsView, defStyle, 0);

        mFirstValueType = a.getInt(6, 0);
        mSecondValueType = a.getInt(7, 0);
        mThirdValueType = a.getInt(8, 0);

        mFirstHeaderValue = a.getString(0);
        mSecondHeaderValue = a.getString(2);
        mThirdHeaderValue = a.getString(5);

        // An empty or missing default becomes the superclass default for that value's type.
        mFirstValueDefault = a.getString(1);
        if (TextUtils.isEmpty(mFirstValueDefault)) {
            mFirstValueDefault = getDefaultValueString(mFirstValueType);
        }

        mSecondValueDefault = a.getString(3);
        if (TextUtils.isEmpty(mSecondValueDefault)) {
            mSecondValueDefault = getDefaultValueString(mSecondValueType);
        }

        mThirdValueDefault = a.getString(4);
        if (TextUtils.isEmpty(mThirdValueDefault)) {
            mThirdValueDefault = getDefaultValueString(mThirdValueType);
        }

        a.recycle();
        noHeaders = true;

        initLayout();
    }

    @Override
    protected void initLayout() {
        // Inflates straight into this view without the superclass's initLayout; every view below,
        // except statCenter, is dereferenced without a null check, so the layout must contain
        // them.
        LayoutInflater.from(this.getContext()).inflate(getLayout(), this);

        statCenter = (TextView) findViewById(R.id.statCenter);
        if (statCenter != null) {
            mTextViews.add(statCenter);
        }

        // firstValue and firstHeader are fields declared in the superclass.
        firstValue = (TextView) findViewById(R.id.firstValue);
        if (!TextUtils.isEmpty(mFirstValueDefault)) {
            firstValue.setText(mFirstValueDefault);
        }
        mTextViews.add(firstValue);
        secondValue = (TextView) findViewById(R.id.secondValue);
        if (!TextUtils.isEmpty(mSecondValueDefault)) {
            secondValue.setText(mSecondValueDefault);
        }
        mTextViews.add(secondValue);
        thirdValue = (TextView) findViewById(R.id.thirdValue);
        if (!TextUtils.isEmpty(mThirdValueDefault)) {
            thirdValue.setText(mThirdValueDefault);
        }
        mTextViews.add(thirdValue);

        firstHeader = (TextView) findViewById(R.id.firstTitle);
        if (!TextUtils.isEmpty(mFirstHeaderValue)) {
            firstHeader.setText(mFirstHeaderValue);
        }
        mTextViews.add(firstHeader);
        secondHeader = (TextView) findViewById(R.id.secondTitle);
        if (!TextUtils.isEmpty(mSecondHeaderValue)) {
            secondHeader.setText(mSecondHeaderValue);
        }
        mTextViews.add(secondHeader);
        thirdHeader = (TextView) findViewById(R.id.thirdTitle);
        if (!TextUtils.isEmpty(mThirdHeaderValue)) {
            thirdHeader.setText(mThirdHeaderValue);
        }
        mTextViews.add(thirdHeader);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Dividers fall at a third and two thirds of the width, inset by mVerticalGap at both
        // ends; width 300 gives x = 100 and 200. Multiplying before dividing keeps 2/3 from
        // truncating to 0, so width 301 gives 602 / 3 = 200.
        canvas.drawLine(this.getWidth() / 3, mVerticalGap, this.getWidth() / 3, this.getHeight() - mVerticalGap, getPaint());
        if (statCenter == null) {
            canvas.drawLine(this.getWidth() * 2 / 3, mVerticalGap, this.getWidth() * 2 / 3, this.getHeight() - mVerticalGap, getPaint());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.header_view_triple;
    }

    public void setValue2(String value) {
        if (secondValue != null) {
            // Null, empty text and the literal string "null" all restore the default instead of
            // being shown.
            if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                secondValue.setText(value);
            } else {
                clearValue2();
            }
        }
    }

    /**
     * Restores the default stored at construction, which may itself come from the type-based
     * fallback.
     */
    public void clearValue2() {
        secondValue.setText(mSecondValueDefault);
    }

    public void setValue3(String value) {
        if (thirdValue != null) {
            if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                thirdValue.setText(value);
            } else {
                clearValue3();
            }
        }
    }

    public void clearValue3() {
        thirdValue.setText(mThirdValueDefault);
    }

    /**
     * Null or empty headers are ignored, leaving the current text.
     */
    public void setSecondHeader(String header) {
        if (!TextUtils.isEmpty(header) && secondHeader != null) {
            secondHeader.setText(header);
        }
    }

    public void setThirdHeader(String header) {
        if (!TextUtils.isEmpty(header) && thirdHeader != null) {
            thirdHeader.setText(header);
        }
    }
}
