/*
 * Supplies the basketball rules for timeline rows: how an entry's clock time is formatted and when
 * the time is hidden.
 */
package elreno.module.stats.basketball.stats.playbyplay;

import android.content.Context;
import android.text.TextUtils;

import com.melrera.fan360.BasketballGameCastEntryType;
import com.melrera.fan360.SportType;

import java.util.List;

import elreno.module.stats.basketball.domain.BasketballPlayByPlayEntryTemp;
import elreno.module.stats.core.livestats.TimelineAdapter;
import elreno.util.StatsUtil;

public class BasketballTimelineAdapter extends TimelineAdapter<BasketballPlayByPlayEntryTemp> {


    public BasketballTimelineAdapter(Context context, int textViewResourceId, List<BasketballPlayByPlayEntryTemp> objects) {
        super(context, textViewResourceId, objects);
    }

	@Override
	public String formatTime(BasketballPlayByPlayEntryTemp entry) {
		// Both parts must be present, or an empty string is returned. Text that isn't numeric
		// makes parseInt throw NumberFormatException, which is not caught here.
		if(!TextUtils.isEmpty(entry.minute) && !TextUtils.isEmpty(entry.second)) {
			int minutes = Integer.parseInt(entry.minute);
			int seconds = Integer.parseInt(entry.second);
			// Only minutes and seconds are passed; the other time arguments are null and the sport
			// is basketball.
			return StatsUtil.getFormattedCurrentTimeString(minutes, seconds, null, null, null, SportType.BASKETBALL);
		} else {
			return "";
		}
	}

	@Override
	public boolean shouldHideTime(BasketballPlayByPlayEntryTemp entry) {
		// Period start and end markers and entries with no minute hide the time. An empty but
		// non-null minute is not hidden here, and formatTime returns "" for it.
		return entry.type == BasketballGameCastEntryType.START_PERIOD
                || entry.type == BasketballGameCastEntryType.END_PERIOD
                || entry.minute == null;
    }
}
