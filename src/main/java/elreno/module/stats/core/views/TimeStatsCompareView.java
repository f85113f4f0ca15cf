/*
 * Comparison view that shows both values as elapsed time: Integer seconds appear as minutes and
 * two-digit seconds, and any other value appears as empty text.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.util.AttributeSet;

public class TimeStatsCompareView extends StatsCompareView {

    public TimeStatsCompareView(Context context) {
        super(context);
    }

    public TimeStatsCompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeStatsCompareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CharSequence getFormattedValue(Number value) {
        if (value != null && value instanceof Integer) {
            return formatTime((Integer) value);
        }
        return "";
    }

    private String formatTime(Integer seconds) {
        StringBuilder time = new StringBuilder();
        // Integer division gives the whole minutes and the subtraction the seconds left over, so
        // 125 gives 2 and 5, padded to "2:05".
        Integer minutes = (Integer) (seconds / 60);
        seconds = (Integer) (seconds - minutes * 60);
        time.append(minutes).append(':');
        if (seconds < 10) {
            time.append('0');
        }
        time.append(seconds);
        return time.toString();
    }
}
