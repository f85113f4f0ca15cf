package elreno.view.header;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

/**
 * A header title with rules on both sides and no value beneath it.
 */
public class SimpleHeaderView extends CustomHeaderView
{
    public SimpleHeaderView(Context context)
    {
        this(context, null);
    }

    public SimpleHeaderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SimpleHeaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Passes false to the base, so onDraw draws the rules on both sides of the header.
        initLayout();
    }

    @Override
    protected int getLayout()
    {
        return R.layout.header_view_simple;
    }
}
