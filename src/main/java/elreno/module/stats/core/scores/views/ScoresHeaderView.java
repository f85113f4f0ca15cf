/*
 * Header row with a title and an optional week label; the label is shown only for a week whose
 * number is non-null and nonzero, and is otherwise removed from the layout.
 */
package elreno.module.stats.core.scores.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.stats.Week;
import com.melrera.elreno.module.stats.core.R;

public class ScoresHeaderView extends LinearLayout
{
    private TextView headerTitle;
    private TextView weekName;

    public ScoresHeaderView(Context context)
    {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.scores_header_view, this);

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        weekName = (TextView) findViewById(R.id.weekName);
    }

    /**
     * Passes no week, so the week label is always hidden.
     */
    public void update(String headerTitleName)
    {
        update(headerTitleName, null);
    }

    public void update(String name, Week week)
    {
        // Zero is treated like a missing week: week 5 is formatted through week_text and shown,
        // while week 0 hides the label.
        if (week != null && week.week != null && week.week != 0) {
            weekName.setText(getResources().getString(R.string.week_text, week.week));
            weekName.setVisibility(View.VISIBLE);
        } else {
            weekName.setText(null);
            weekName.setVisibility(View.GONE);
        }
        headerTitle.setText(name);
    }
}
