/*
 * Score row for an event that has not started, adding the game date and the start time with its
 * time zone below the shared team names and logos.
 */
package elreno.module.stats.core.scores.views;

import android.content.Context;
import android.widget.TextView;

import com.melrera.fan360.StatEvent;
import com.melrera.elreno.module.stats.core.R;

import elreno.util.DateFormatUtil;
import elreno.util.EventUtil;

public class FutureEventScoreView extends BaseScoreView
{
    private TextView gameDate;
    private TextView gameTime;

    public FutureEventScoreView(Context context)
    {
        super(context);
        // These lookups succeed only because super has already inflated the detail layout into
        // this view.
        gameDate = (TextView) findViewById(R.id.gameDate);
        gameTime = (TextView) findViewById(R.id.gameTime);
    }

    public int getDetailView()
    {
        return R.layout.stats_core_base_scores_upcoming;
    }

    public void update(StatEvent event)
    {
        // Date and time are rewritten even when super.update skipped a repeated event. When
        // displayStartTime is null, they are cleared.
        super.update(event);
        if (event.displayStartTime != null) {
            gameDate.setText(DateFormatUtil.getScoresDate(event.displayStartTime));
            // The time text is the full time from EventUtil, then a space, then the time zone of
            // the start time.
            String gameString = EventUtil.getFullTime(getContext(), event);
            String timezone = DateFormatUtil.getTimeZone(event.displayStartTime);
            gameTime.setText(gameString + " " + timezone);
        } else {
            gameDate.setText("");
            gameTime.setText("");
        }
    }
}
