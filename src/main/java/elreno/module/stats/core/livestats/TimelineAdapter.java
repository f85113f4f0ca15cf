/*
 * Base adapter that shows play-by-play entries as rows with an icon, text and time on alternating
 * backgrounds. Subclasses choose the icon through getResIdForEntry, the time text through
 * formatTime, and whether the time shows through shouldHideTime. getView creates or reuses a
 * ListRow and calls update with the entry and the row's parity. update sets icon visibility,
 * background, text, time visibility and text alignment on every call, so a recycled row carries
 * nothing over from its previous entry.
 */
package elreno.module.stats.core.livestats;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.fan360.PlayByPlayEntry;
import com.melrera.elreno.module.stats.core.R;

import java.util.List;

import elreno.util.LocalizedStringUtil;

public abstract class TimelineAdapter<T extends PlayByPlayEntry> extends ArrayAdapter<T> {

    public TimelineAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * The default 0 means no icon: update hides the icon for any value not above 0, so subclasses
     * return a drawable resource id to show one.
     */
    public int getResIdForEntry(T entry) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final T entry = getItem(position);
        ListRow row;

        if (convertView == null) {
            row = new ListRow(this.getContext(), null);
        } else {
            // The cast relies on this adapter's list only handing back rows this adapter built.
            row = (ListRow) convertView;
        }

        // Positions 0, 2, 4 get the zebra colour; positions 1, 3, 5 get the plain background.
        row.update(entry, (position % 2) == 0);

        return row;
    }

    /**
     * Non-static, so update can call the adapter's getResIdForEntry, formatTime and
     * shouldHideTime.
     */
    private class ListRow extends RelativeLayout {
        ImageView eventIcon;
        TextView eventText;
        TextView eventTime;

        public ListRow(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Inflated into this row, so the three views found below are its own children.
            LayoutInflater.from(context).inflate(R.layout.stats_core_timeline_event_row, this);

            eventText = (TextView) findViewById(R.id.eventText);
            eventIcon = (ImageView) findViewById(R.id.eventIcon);
            eventTime = (TextView) findViewById(R.id.eventTime);
        }

        public void update(T entry, boolean isEven) {
            // Reset first because a recycled row may have hidden the time for its previous entry.
            eventTime.setVisibility(VISIBLE);
            boolean hideTime = false;
            
            int timelineRes = getResIdForEntry(entry);

            if (timelineRes > 0) {
                eventIcon.setVisibility(VISIBLE);
                eventIcon.setImageResource(timelineRes);
            } else {
                eventIcon.setVisibility(GONE);
            }

            if (isEven) {
                setBackgroundColor(getResources().getColor(R.color.zebra));
            } else {
                setBackgroundColor(getResources().getColor(R.color.background));
            }

            // Text is set only when the entry has some. An entry with empty text clears the
            // row's text.
            if (!TextUtils.isEmpty(entry.text) && eventText != null) {
                String str = entry.text;

                if (hideTime) {
                    str = LocalizedStringUtil.toUpperCase(str);
                }

                eventText.setText(str);
            } else if (eventText != null) {
                eventText.setText("");
            }

            // With the time hidden the text is centred across the row; otherwise it is
            // left-aligned beside the time. An empty minute also hides the time but keeps left
            // alignment.
            if (hideTime || shouldHideTime(entry)) {
                eventTime.setVisibility(GONE);
                eventText.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                if (!TextUtils.isEmpty(entry.minute)) {
                    // formatTime is only called for entries whose minute is non-empty.
                    eventTime.setText(formatTime(entry));
                    eventTime.setVisibility(VISIBLE);
                } else {
                    eventTime.setVisibility(GONE);
                }

                eventText.setGravity(Gravity.LEFT);
            }
        }
    }

    public abstract String formatTime(T entry);

    public abstract boolean shouldHideTime(T entry);
}
