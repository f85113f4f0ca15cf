/*
 * Adapts the generic leaders list view to basketball by supplying the leader class, a display
 * label for each stat type, the sort order and the equality rule. Leaders sort by value from
 * highest to lowest, with ties broken by last name. The view registers itself as the item click
 * listener, so each concrete subclass decides what a tap does in its onClick.
 */
package elreno.module.stats.basketball.stats.leaders;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melrera.fan360.BasketballLeader;
import com.melrera.fan360.StatType;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.Comparator;

import elreno.module.stats.core.views.NewBaseLeadersView;

public abstract class BaseBasketballLeadersView<S extends BaseBasketballLeaderView> extends NewBaseLeadersView<BasketballLeader, S> implements View.OnClickListener {
    public BaseBasketballLeadersView(Context context) {
        this(context, null);
    }

    public BaseBasketballLeadersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBasketballLeadersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every row tap is routed to this view's onClick, which the concrete subclass implements.
        setOnItemClickListener(this);
    }

    @Override
    protected Class<BasketballLeader> getLeadersClass() {
        return BasketballLeader.class;
    }

    @Override
    protected String getTypeString(StatType type) {
        if (type != null) {
            // Stays 0 for any stat type the switch does not list, and the method then returns an
            // empty string, as it does for a null type.
            int resId = 0;
            switch (type) {
                case ASSISTS:
                    resId = R.string.stats_basketball_assists;
                    break;
                case POINTS:
                    resId = R.string.stats_basketball_points;
                    break;
                case REBOUNDS:
                    resId = R.string.stats_basketball_rebounds;
                    break;
                case THREE_POINT_PERCENTAGE:
                    resId = R.string.stats_basketball_three_point_percent_short;
                    break;
                case STEALS:
                    resId = R.string.stats_basketball_steals;
                    break;
                case BLOCKS:
                    resId = R.string.stats_basketball_blocks;
                    break;
                case FREE_THROW_PERCENTAGE:
                    resId = R.string.stats_basketball_free_throw_percent;
                    break;
                case TURNOVERS:
                    resId = R.string.stats_basketball_turnovers;
                    break;
                case MINUTES:
                    resId = R.string.stats_basketball_minutes;
                    break;
                case FIELD_GOAL_PERCENTAGE:
                    resId = R.string.stats_basketball_field_goal_percent_short;
                    break;
            }
            if (resId > 0) {
                return getContext().getString(resId);
            }
        }
        return "";
    }

    @Override
    protected Comparator<BasketballLeader> getLeadersComparator() {
        // A null leader or null value counts as 0.0. Comparing rhs to lhs sorts in descending
        // order: with lhs 15.0 and rhs 20.0 the result is positive, so the 20.0 leader comes
        // first.
        return new Comparator<BasketballLeader>() {
            @Override
            public int compare(BasketballLeader lhs, BasketballLeader rhs) {
                Double lhsValue = 0.0;
                if (lhs != null && lhs.value != null) {
                    lhsValue = lhs.value;
                }
                Double rhsValue = 0.0;
                if (rhs != null && rhs.value != null) {
                    rhsValue = rhs.value;
                }
                int returnValue = rhsValue.compareTo(lhsValue);
                // Equal values fall back to ascending last name only when both players and both
                // last names are present; otherwise the pair stays tied at 0.
                if (returnValue == 0) {
                    if ((lhs.player != null && rhs.player != null) && (!TextUtils.isEmpty(lhs.player.lastName) && !TextUtils.isEmpty(rhs.player.lastName))) {
                        returnValue = lhs.player.lastName.compareTo(rhs.player.lastName);
                    }
                }
                return returnValue;
            }
        };
    }

    @Override
    protected boolean equal(BasketballLeader one, BasketballLeader two) {
        // Two nulls are equal and one null against a non-null is unequal.
        boolean equal = (one != null && two != null) || (one == null && two == null);
        if (equal && (one != null || two != null)) {
            // Two non-null leaders are equal only if stat type, value and player id all match; a
            // null in any of these fields makes them unequal even when both sides hold null.
            equal = (
                    // statType
                    (one.statType != null && two.statType != null && one.statType.equals(two.statType)) &&
                            // value
                            (one.value != null && two.value != null && one.value.equals(two.value)) &&
                            // player
                            (one.player != null && one.player.id != null && two.player != null && two.player.id != null && one.player.id.equals(two.player.id)))
            ;
        }
        return equal;
    }

}
