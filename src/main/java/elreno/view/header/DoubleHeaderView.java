/*
 * Header with two stat blocks side by side, each with its own value view. After the base
 * constructor runs, this class reads its own default for the second value and then calls
 * initLayout, which runs the base two-header setup and binds both value views. onDraw adds the
 * header lines around the second header and a vertical divider at the center.
 */
package elreno.view.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrera.elreno.core.R;

public class DoubleHeaderView extends CustomHeaderView
{

    private TextView secondValue;

    private String mSecondValueDefault;

    public DoubleHeaderView(Context context)
    {
        this(context, null);
    }

    public DoubleHeaderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DoubleHeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // This runs after the base constructor, so the fallback below uses the value type that the
        // base constructor already read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleHeaderView, defStyle, 0);
        
        mSecondValueDefault = a.getString(0);
        if(TextUtils.isEmpty(mSecondValueDefault))
        {
            mSecondValueDefault = getDefaultValueString();
        }
        
        a.recycle();
        
        // Called only after mSecondValueDefault is set, because the override uses it.
        initLayout();
    }
    
    @Override
    protected void initLayout()
    {
        super.initLayout(true);
        
        secondValue = (TextView) findViewById(R.id.secondValue);
        if(!TextUtils.isEmpty(mSecondValueDefault))
        {
            secondValue.setText(mSecondValueDefault);
        }
        // Registering the value views lets setTextColor recolor them.
        mTextViews.add(secondValue);

        firstValue = (TextView) findViewById(R.id.firstValue);
        if(!TextUtils.isEmpty(mFirstValueDefault))
        {
            firstValue.setText(mFirstValueDefault);
        }
        mTextViews.add(firstValue);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if(!noHeaders)
        {
            // Half the width is added to the second header's left and right edges, which treats
            // its position as measured from the center. For example, with a width of 600 and a
            // left edge of 50, the line ends at x = 350.
            canvas.drawLine(firstHeader.getRight(),firstHeader.getBottom()/2, secondHeader.getLeft()+getWidth()/2, firstHeader.getBottom()/2, getPaint());
            canvas.drawLine(secondHeader.getRight() + getWidth()/2,firstHeader.getBottom()/2, getWidth(), firstHeader.getBottom()/2, getPaint());
        }
        // The center divider is drawn even when headers are hidden. It starts mVerticalGap pixels
        // from the top.
        canvas.drawLine(getWidth()/2, mVerticalGap, getWidth()/2, getHeight(), getPaint());
    }

    /**
     * Only a null or empty value restores the default here. The literal text "null" is shown as it
     * is.
     */
    public void setValue2(final String value)
    {
        if(secondValue != null)
        {
            if(TextUtils.isEmpty(value))
            {
                clearValue2();
            }
            else
            {
                secondValue.setText(value);
            }
        }
    }

    public void clearValue2()
    {
        secondValue.setText(mSecondValueDefault);
    }
    
    public void setSecondHeader(final String header)
    {
        if(!TextUtils.isEmpty(header))
        {
            if(secondHeader != null)
            {
                secondHeader.setText(header);
            }
        }
    }

    public void setFirstTextColor(int color)
    {
        firstValue.setTextColor(color);

    }
    public void setSecondTextColor(int color)
    {
        secondValue.setTextColor(color);

    }
    @Override
    protected int getLayout()
    {
        return R.layout.header_view_double;
    }

    public void setSecondOnClickListener(View.OnClickListener listener)
    {
        secondStat.setOnClickListener(listener);
    }
}
