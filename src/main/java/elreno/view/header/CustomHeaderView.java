/*
 * Abstract header bar that shows one or two labelled stat blocks with a header text and a value.
 * The constructor reads shared styled attributes, then picks the default value text from the value
 * type unless the default is given. Each subclass reads its own attributes and then calls
 * initLayout, which inflates the layout from getLayout and binds the header and stat views. The
 * subclass then binds its value views and adds them to mTextViews so that setTextColor can recolor
 * them. onDraw draws border lines beside the first header, and mHasTwoHeaders decides whether this
 * class also extends the line to the right edge.
 */
package elreno.view.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomHeaderView extends LinearLayout
{
    /**
     * Value types read from the styled attribute at index 3. getDefaultValueString maps each one
     * to its placeholder text.
     */
    protected static final int TYPE_NUMBER = 0;
    protected static final int TYPE_DOUBLE = 1;
    protected static final int TYPE_OTHER = 2;
    protected static final int TYPE_EMPTY = 3;

    protected RelativeLayout firstStat;
    protected RelativeLayout secondStat;

    protected TextView firstHeader;
    protected TextView secondHeader;
    protected TextView firstValue;

    /**
     * Filled by subclasses with their value views, and skips null entries. This is the only set
     * that setTextColor touches.
     */
    protected List<TextView> mTextViews = new ArrayList<>();
    /**
     * Zero means no color was given, and setTextColor ignores it.
     */
    protected int mTextColor;
    protected boolean headersOnly;
    protected boolean noHeaders;
    /**
     * Pixel size from the attribute. It is -1 when unset, and only positive values are applied.
     */
    protected int mHeaderTextSize;
    protected int mValueType;
    protected int mBorderColor;
    protected String mFirstValueDefault;
    protected int mVerticalGap;
    protected int mLineTopMargin;
    
    private Paint mPaint = new Paint();
    private String mFirstText;
    private String mSecondText;
    
    private boolean mHasTwoHeaders;

    public CustomHeaderView(Context context)
    {
        this(context, null, 0);
    }

    public CustomHeaderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomHeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Each index is a position in the CustomStatsView styleable array, so the indices must
        // follow that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStatsView, defStyle, 0);

        mFirstText = a.getString(1);
        mSecondText = a.getString(4);
        
        mTextColor = a.getColor(6, 0);
        headersOnly = a.getBoolean(7, false);
        noHeaders = a.getBoolean(5, false);
        mHeaderTextSize = (int) a.getDimension(8, -1);
        // This is read before the default-value fallback below because getDefaultValueString()
        // depends on it.
        mValueType = a.getInt(3, 0);
        mBorderColor = a.getColor(0,
                                       context.getResources().getColor(R.color.custom_header_view_border_color));
        
        mFirstValueDefault = a.getString(2);
        // A missing or empty attribute falls back to the placeholder for mValueType. For example,
        // TYPE_EMPTY gives an empty string.
        if(TextUtils.isEmpty(mFirstValueDefault))
        {
            mFirstValueDefault = getDefaultValueString();
        }
        
        
        
        // The TypedArray must be recycled after use, and no reads are allowed after this line.
        a.recycle();

        mPaint.setColor(mBorderColor);
        mPaint.setStrokeWidth(2);

        mVerticalGap = getResources().getDimensionPixelOffset(R.dimen.custom_header_view_vertical_gap);
        mLineTopMargin = getResources().getDimensionPixelOffset(R.dimen.custom_header_view_vertical_line_offset);
        
        // LinearLayout skips onDraw unless this flag is cleared, and the border lines depend on
        // onDraw.
        setWillNotDraw(false);
    }

    /**
     * Any value outside 0 to 3 throws, so a bad valueType attribute fails during construction.
     */
    protected String getDefaultValueString(int valueType)
    {
        if(valueType == TYPE_NUMBER)
        {
            return getResources().getString(R.string.custom_header_view_default_value);
        }
        else if(valueType == TYPE_DOUBLE)
        {
            return getResources().getString(R.string.custom_header_view_default_value_double);
        }
        else if(valueType == TYPE_OTHER)
        {
            return getResources().getString(R.string.custom_header_view_default_value_other);
        }
        else if (valueType == TYPE_EMPTY)
        {
            return "";
        }
        else
        {
            throw new IllegalArgumentException("Value type must be one of NUMBER, DOUBLE, OTHER");
        }
    }

    protected String getDefaultValueString()
    {
        return getDefaultValueString(mValueType);
    }

    protected abstract int getLayout();

    /**
     * Subclasses call this at the end of their constructor. firstHeader and firstStat are
     * required, and secondHeader is optional where checked.
     */
    protected void initLayout(boolean twoHeaders)
    {   
        mHasTwoHeaders = twoHeaders;
        LayoutInflater.from(getContext()).inflate(getLayout(), this);
        
        secondHeader = (TextView) findViewById(R.id.secondHeader);
        if(mHeaderTextSize> 0 && secondHeader != null)
        {
            secondHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeaderTextSize);
        }
        
        if(!TextUtils.isEmpty(mSecondText) && secondHeader != null)
        {
            secondHeader.setText(mSecondText);
        }
        
        secondStat = (RelativeLayout) findViewById(R.id.secondStat);
        // This only colors views already in mTextViews. The shown subclasses add theirs after this
        // call returns.
        setTextColor(mTextColor);

        firstHeader = (TextView) findViewById(R.id.firstHeader);
        if(mHeaderTextSize> 0)
        {
            firstHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeaderTextSize);
        }
        
        if(!TextUtils.isEmpty(mFirstText))
        {
            firstHeader.setText(mFirstText);
        }
        
        firstStat = (RelativeLayout) findViewById(R.id.firstStat);
        
        if(!TextUtils.isEmpty(mFirstText))
        {
            firstHeader.setText(mFirstText);
        }
        
        if(!TextUtils.isEmpty(mSecondText))
        {
            secondHeader.setText(mSecondText);
        }
        
        // When noHeaders is set, onDraw also skips every header line.
        if(noHeaders)
        {
            firstHeader.setVisibility(GONE);
            secondHeader.setVisibility(GONE);
        }
    }
    
    protected void initLayout()
    {
        initLayout(false);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Subclasses add their value views after initLayout, so the color is applied again here.
        setTextColor(mTextColor);
    }
    
    /**
     * The line sits at half of the first header's bottom. For example, a bottom of 40 gives y =
     * 20. It runs from the left edge to the header. With a single header it continues from the
     * header's right edge to the full width.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(!noHeaders)
        {
            canvas.drawLine(0, firstHeader.getBottom() / 2, firstHeader.getLeft(), firstHeader.getBottom() / 2, mPaint);
            if(!mHasTwoHeaders)
            {
                canvas.drawLine(firstHeader.getRight(), firstHeader.getBottom() / 2, getWidth(), firstHeader.getBottom() / 2, getPaint());
            }
        }
    }
    
    /**
     * Does nothing until firstValue is bound. An empty value, a null value or the literal text
     * "null" restores the default instead.
     */
    public void setValue1(final String value)
    {
        if(firstValue != null)
        {
            if(!TextUtils.isEmpty(value) && !value.equals("null"))
            {
                firstValue.setText(value);
            }
            else
            {
                clearValue1();
            }
        }
    }
    
    /**
     * This needs firstValue to be bound, which happens in the subclass's initLayout.
     */
    public void clearValue1()
    {
        firstValue.setText(mFirstValueDefault);
    }

    /**
     * A color of 0 is treated as "unset" and ignored, so fully transparent black cannot be set
     * this way.
     */
    public void setTextColor(final int color)
    {
        if(color != 0)
        {
            for (TextView tv : mTextViews)
            {
                if (tv != null)
                {
                    tv.setTextColor(color);
                }
            }         
        }
    }
    
    public void setFirstHeader(final String header)
    {
        if(!TextUtils.isEmpty(header))
        {
            if(firstHeader != null)
            {
                firstHeader.setText(header);
            }
        }
    }

    protected Paint getPaint()
    {
        return mPaint;
    }

    /**
     * firstStat exists only after initLayout, and both shown subclasses call it from their
     * constructors.
     */
    public void setFirstOnClickListener(View.OnClickListener listener)
    {
        firstStat.setOnClickListener(listener);
    }

    public void setFirstOnLongClickListener(View.OnLongClickListener listener)
    {
        firstStat.setOnLongClickListener(listener);
    }
}
