/*
 * Abstract leader row that inflates the subclass's layout and then calls initializeViews during
 * construction. Since both hooks run inside the superclass constructor, subclass field
 * initializers have not yet run when they execute.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrera.fan360.Leader;

public abstract class NewBaseLeaderView<T extends Leader> extends LinearLayout {

    public NewBaseLeaderView(Context context) {
        this(context, null);
    }

    public NewBaseLeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewBaseLeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(getLayout(), this);
        initializeViews();
    }

    protected abstract int getLayout();

    protected abstract void initializeViews();

    public abstract void setLeader(T leader);

    public abstract T getLeader();
}
