/*
 * Formats comparison values for the StatsCompareView base as percentages. A Double gets one
 * decimal place and an Integer gets integer formatting, each followed by '%'.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.util.AttributeSet;

import elreno.util.StatsUtil;

public class PercentageStatsCompareView extends StatsCompareView {
    public PercentageStatsCompareView(Context context) {
        super(context);
    }

    public PercentageStatsCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentageStatsCompareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Null and any other Number type, such as Long or Float, yield an empty string.
     */
    @Override
    public CharSequence getFormattedValue(Number value) {
        if (value != null) {
            if (value instanceof Double) {
                return StatsUtil.formatDoubleToSingleDecimal((Double)value) + "%";
            }
            else if(value instanceof Integer){
                return StatsUtil.formatIntegerObject((Integer)value) + "%";
            }
        }
        return "";
    }
}
