/*
 * Header with one stat block. After the base constructor runs, this class reads whether to show
 * the sub-value and then calls initLayout with a single header, so the base onDraw extends the
 * line on both sides of the header. The value and sub-value views are registered in mTextViews for
 * setTextColor.
 */
package elreno.view.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrera.elreno.core.R;

public class SingleHeaderView extends CustomHeaderView
{
    private boolean mShowSingleSubValue;
    private TextView firstSubValue;
    
    public SingleHeaderView(Context context)
    {
        this(context, null);
    }

    public SingleHeaderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SingleHeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleHeaderView, defStyle, 0);
        // Read before initLayout because the override uses it.
        mShowSingleSubValue = a.getBoolean(0, false);
        a.recycle();
        initLayout();
    }

    @Override
    protected int getLayout()
    {
        return R.layout.header_view_single;
    }
    
    @Override
    public void initLayout()
    {
        super.initLayout();
        
        firstSubValue = (TextView) findViewById(R.id.firstSubValue);
        mTextViews.add(firstSubValue);

        firstValue = (TextView) findViewById(R.id.firstValue);
        if(!TextUtils.isEmpty(mFirstValueDefault))
        {
            firstValue.setText(mFirstValueDefault);
        }
        mTextViews.add(firstValue);

        // headersOnly hides the value view and leaves only the header visible.
        if(headersOnly)
        {
            firstValue.setVisibility(GONE);
        }

        // When the flag is false, the sub-value keeps the visibility the layout gives it.
        if (mShowSingleSubValue)
        {
            firstSubValue.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Does nothing until initLayout has bound firstSubValue.
     */
    public void setSingleSubValue(String subVal)
    {
        if (firstSubValue != null)
        {
            firstSubValue.setText(subVal);
        }
    }
}
