/*
 * Basketball version of the live stats roster view. It supplies the base class's layout hooks:
 * full top-area width, a 1.88 width-to-height ratio and a portrait court background. It registers
 * itself as a global layout listener when built.
 */
package elreno.module.stats.basketball.stats.playbyplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.melrera.elreno.module.stats.basketball.R;

import elreno.module.stats.core.views.LiveStatsRosterView;

public class BasketballRosterView extends LiveStatsRosterView implements ViewTreeObserver.OnGlobalLayoutListener{

	private static final float BASKETBALL_RATIO = 1.88f;

    public BasketballRosterView(Context context) {
        // The shorter constructors chain to the three-argument one, so the listener is registered
        // exactly once.
        this(context, null);
    }
    
    public BasketballRosterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasketballRosterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

	@Override
	protected float getTopPercentageViewWidth() {
		// Returns 1, the largest value a fraction of the width can take.
		return 1f;
	}

	@Override
	protected float getWidthHeightRatio() {
		return BASKETBALL_RATIO;
	}

	@Override
	protected int getBackgroundResource() {
		return R.drawable.stats_basketball_court_portrait;
	}
}
