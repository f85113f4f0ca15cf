package elreno.view.header;

import android.content.Context;
import android.util.AttributeSet;

import com.melrera.elreno.core.R;

/**
 * Triple header whose second and third values share one portion, split by the statCenter text,
 * as in made / attempted beside a percentage.
 */
public class TripleSplitHeaderView extends TripleHeaderView {

    public TripleSplitHeaderView(Context context) {
        this(context, null);
    }

    public TripleSplitHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripleSplitHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout holds statCenter, so TripleHeaderView draws only the left divider.
     */
    @Override
    protected int getLayout() {
        return R.layout.header_view_triple_split;
    }
}
