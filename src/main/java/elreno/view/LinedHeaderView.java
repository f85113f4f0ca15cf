/*
 * A LinearLayout that inflates lined_header_view into itself and shows a label in the child
 * TextView with id text. The label comes from the first attribute of the LinedHeaderView
 * styleable, read in the constructor. Either setText overload can change it later.
 */
package elreno.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;

public class LinedHeaderView extends LinearLayout {

    private TextView text;

    public LinedHeaderView(Context context) {
        this(context, null);
    }

    public LinedHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinedHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.lined_header_view, this);
        text = (TextView) findViewById(R.id.text);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinedHeaderView, defStyle, 0);
        // Index 0 is the first attribute of the styleable; it yields null when the attribute is
        // not set. The array is recycled right after the read.
        String label = a.getString(0);
        a.recycle();
        setText(label);
    }

    public void setText(int stringResId) {
        // If the layout has no R.id.text view, both setters do nothing.
        if (text != null)
            text.setText(stringResId);
    }

    public void setText(CharSequence value) {
        if (text != null)
            text.setText(value);
    }
}
