/*
 * Groups play-by-play entries by period for an expandable list, with one group per period and one
 * child row per play. setPlayByPlayEntries sorts the entries by eventOrder, highest first, then
 * puts them into a LinkedHashMap keyed by period. Group order therefore follows the first time
 * each period appears in that sorted list. Group and child lookups turn the key set into an array
 * and index it. setTeams fills a team-id map that child rows use for the logo, and the header
 * shows a quarter name or an overtime label with its number.
 */
package elreno.module.stats.basketball.stats.playbyplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrera.fan360.EventPeriod;
import com.melrera.fan360.Team;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elreno.module.stats.basketball.domain.BasketballPlayByPlayEntryTemp;
import elreno.module.stats.basketball.domain.BasketballPlayByPlayTemp;
import elreno.module.stats.basketball.util.BasketballUtils;
import elreno.view.SimpleAssetImageView;

public class BasketballPlayByPlayExpandableAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * Insertion order of this map is the group order on screen. It starts empty, so before any
     * data arrives the list shows no groups.
     */
    private Map<EventPeriod, List<BasketballPlayByPlayEntryTemp>> mPlayMap = new LinkedHashMap<EventPeriod, List<BasketballPlayByPlayEntryTemp>>();
    /**
     * Empty until setTeams runs, so lookups return null and rows hide the team logo.
     */
    private Map<String, Team> mTeams = Collections.emptyMap();
    /**
     * Puts rhs before lhs, so the highest eventOrder comes first. Null entries and entries with a
     * null eventOrder come last and compare as equal among themselves.
     */
    private Comparator<BasketballPlayByPlayEntryTemp> mSortPlayByPlay = new Comparator<BasketballPlayByPlayEntryTemp>() {
        public int compare(BasketballPlayByPlayEntryTemp lhs, BasketballPlayByPlayEntryTemp rhs) {
            int result = 0;
            boolean lhsMissing = lhs == null || lhs.eventOrder == null;
            boolean rhsMissing = rhs == null || rhs.eventOrder == null;
            if (lhsMissing || rhsMissing) {
                // Only one side missing: e.g. lhs missing and rhs present gives 1, so lhs sorts
                // after rhs.
                result = lhsMissing == rhsMissing ? 0 : (lhsMissing ? 1 : -1);
            } else {
                // Reversed arguments give descending order: lhs 3 and rhs 7 returns a positive
                // value, so 7 comes first.
                result = rhs.eventOrder.compareTo(lhs.eventOrder);
            }
            return result;
        }
    };

    public BasketballPlayByPlayExpandableAdapter(final Context context) {
        this.mContext = context;
    }

    /**
     * A null argument or null entries list returns early, keeping the previous groups and sending
     * no change notice.
     */
    public void setPlayByPlayEntries(final BasketballPlayByPlayTemp basketballPlayByPlay) {
        if (basketballPlayByPlay != null && basketballPlayByPlay.entries != null) {
            // A new map replaces the old one, so periods from an earlier call don't linger.
            mPlayMap = new LinkedHashMap<EventPeriod, List<BasketballPlayByPlayEntryTemp>>();
            //sort entries in descending order based on play entry eventOrder
            Collections.sort(basketballPlayByPlay.entries, mSortPlayByPlay);
            for (BasketballPlayByPlayEntryTemp entry : basketballPlayByPlay.entries) {
                // A null period is a valid LinkedHashMap key, so such entries form their own
                // group; that group reports 0 children and gets a blank header.
                EventPeriod period = entry.period;
                if (mPlayMap.containsKey(period)) {
                    List<BasketballPlayByPlayEntryTemp> entries = mPlayMap.get(period);
                    entries.add(entry);
                } else {
                    List<BasketballPlayByPlayEntryTemp> entries = new ArrayList<BasketballPlayByPlayEntryTemp>();
                    entries.add(entry);
                    mPlayMap.put(period, entries);
                }
            }
            // Tells the list view to re-query counts and rebind rows.
            notifyDataSetChanged();
        }
    }

    /**
     * teams must be non-null. With duplicate ids, the last team wins. Nothing here notifies the
     * list, so only rows bound after this call use the new map.
     */
    public void setTeams(final List<Team> teams) {
        Map<String, Team> teamMap = new HashMap<String, Team>();
        for (Team team : teams) {
            teamMap.put(team.id, team);
        }
        mTeams = teamMap;
    }

    public int getGroupCount() {
        return mPlayMap != null && mPlayMap.keySet() != null ? mPlayMap.keySet().size() : 0;
    }

    /**
     * groupPosition must not be negative; a negative index would throw when the key array is read.
     */
    public int getChildrenCount(int groupPosition) {
        if (mPlayMap != null && mPlayMap.keySet() != null && groupPosition < mPlayMap.keySet().size()) {
            EventPeriod[] keys = new EventPeriod[mPlayMap.keySet().size()];
            // The array follows the map's insertion order, so index i is group i. It is rebuilt on
            // every call, which costs time in proportion to the number of groups.
            keys = mPlayMap.keySet().toArray(keys);
            EventPeriod groupKey = keys[groupPosition];
            if (groupKey != null) {
                List<BasketballPlayByPlayEntryTemp> entries = mPlayMap.get(groupKey);
                if (entries != null) {
                    return entries.size();
                }
            }
        }
        return 0;
    }

    /**
     * Returns null when groupPosition is past the last group.
     */
    public EventPeriod getGroup(int groupPosition) {
        EventPeriod groupKey = null;
        if (mPlayMap != null && mPlayMap.keySet() != null && groupPosition < mPlayMap.keySet().size()) {
            EventPeriod[] keys = new EventPeriod[mPlayMap.keySet().size()];

            keys = mPlayMap.keySet().toArray(keys);
            groupKey = keys[groupPosition];

        }
        return groupKey;
    }

    /**
     * Returns null for an unknown group or an out-of-range child, so callers must handle null.
     */
    public BasketballPlayByPlayEntryTemp getChild(int groupPosition, int childPosition) {
        EventPeriod groupKey = getGroup(groupPosition);
        if (groupKey != null) {
            List<BasketballPlayByPlayEntryTemp> entries = mPlayMap.get(groupKey);
            if (entries != null) {
                try {
                    return entries.get(childPosition);
                } catch (IndexOutOfBoundsException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    public long getChildId(int groupPosition, int childPosition) {
        // Computed in int, then widened to long: group 2, child 5 gives 2005. Ids stay distinct
        // across groups only while each group has fewer than 1000 children.
        return (groupPosition * 1000) + childPosition;
    }

    public boolean hasStableIds() {
        // Ids come from positions, and positions shift when the data is replaced.
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;

        // Only a recycled TextView is reused; any other view gets a fresh header inflated.
        if (convertView != null && convertView instanceof TextView) {
            view = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.ncaa_football_play_by_play_group_header, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.headerText);

        // Clears the text first, so a recycled header shows nothing when the period is null or has
        // no label below.
        textView.setText(null);
        EventPeriod period = getGroup(groupPosition);
        // Zero means no label, which works because real resource ids are positive. Periods without
        // a case here keep 0 and leave the header blank.
        int labelRes = 0;
        int overtimeNumber = 0;
        if (period != null) {
            switch (period) {
                case FIRST_QUARTER:
                    labelRes = R.string.stats_first_quarter_long;
                    break;
                case SECOND_QUARTER:
                    labelRes = R.string.stats_second_quarter_long;
                    break;
                case THIRD_QUARTER:
                    labelRes = R.string.stats_third_quarter_long;
                    break;
                case FOURTH_QUARTER:
                    labelRes = R.string.stats_fourth_quarter_long;
                    break;
                case OT1:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 1;
                    break;
                case OT2:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 2;
                    break;
                case OT3:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 3;
                    break;
                case OT4:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 4;
                    break;
                case OT5:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 5;
                    break;
                case OT6:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 6;
                    break;
                case OT7:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 7;
                    break;
                case OT8:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 8;
                    break;
                case OT9:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 9;
                    break;
                case OT10:
                    labelRes = R.string.stats_overtime_long;
                    overtimeNumber = 10;
                    break;
            }
        }
        if (labelRes > 0) {
            if (overtimeNumber == 0) {
                textView.setText(labelRes);
            } else {
                // Overtime needs its number appended, so the string is loaded and joined. For OT3
                // the header becomes the overtime label, a space, and 3.
                String label = mContext.getResources().getString(labelRes);
                StringBuilder overtimeText = new StringBuilder(label).append(' ').append(overtimeNumber);
                textView.setText(overtimeText);
            }
        }

        return view;
    }

    /**
     * Returns null when there is no entry at this position.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildListRow listRow = null;
        BasketballPlayByPlayEntryTemp playByPlayEntry = getChild(groupPosition, childPosition);
        if (playByPlayEntry != null) {
            if (convertView == null) {
                listRow = new ChildListRow(mContext);
            } else {
                // This cast assumes every recycled child view is a ChildListRow.
                listRow = (ChildListRow) convertView;
            }
            // The row is bound only when it has no tag. A tagged recycled row keeps its earlier
            // content.
            if (listRow.getTag() == null) {
                Team team = mTeams.get(playByPlayEntry.teamId);
                listRow.update(playByPlayEntry, team);
            }
        }
        return listRow;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * A row view that inflates the entry layout into itself. update is its only binding path.
     */
    private class ChildListRow extends RelativeLayout {
        private TextView playTime;
        private TextView playLocation;
        private TextView playSummary;
        private SimpleAssetImageView playTeamLogo;

        public ChildListRow(Context context) {
            super(context);
            // All three constructors call init, so the child views exist however the row is built.
            init(context);
        }

        public ChildListRow(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public ChildListRow(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        private void init(final Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.ncaa_football_play_by_play_entry, this);
            playTime = (TextView) findViewById(R.id.playTime);
            playLocation = (TextView) findViewById(R.id.playLocation);
            playSummary = (TextView) findViewById(R.id.playSummary);
            playTeamLogo = (SimpleAssetImageView) findViewById(R.id.playTeamLogo);
        }

        /**
         * Resets every field, so a recycled row never shows values from its previous play.
         */
        private void clearView() {
            playTime.setText(null);
            playLocation.setText(null);
            playSummary.setText(null);
            playTeamLogo.clearImageDrawable();
        }

        public void update(final BasketballPlayByPlayEntryTemp playByPlayEntry, final Team playTeam) {
            clearView();
            if (playByPlayEntry != null) {

                if (playByPlayEntry.period != null) {
                    // During overtime the time is made INVISIBLE, not GONE, so its space in the
                    // layout is kept. A null period skips this switch and keeps the visibility
                    // from the row's last binding.
                    switch (playByPlayEntry.period) {
                        case OT1:
                        case OT10:
                        case OT2:
                        case OT3:
                        case OT4:
                        case OT5:
                        case OT6:
                        case OT7:
                        case OT8:
                        case OT9:
                            playTime.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            playTime.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                Integer seconds = null;
                Integer minutes;
                // Both values are parsed inside one try. If the minute parses but the second
                // fails, minutes is reset to 0 and seconds stays null. For example, minute "5"
                // with an empty second gives 0 and null.
                try {
                    minutes = Integer.parseInt(playByPlayEntry.minute);
                    seconds = Integer.parseInt(playByPlayEntry.second);
                } catch (Exception e) {
                    minutes = 0;
                }
                playTime.setText(BasketballUtils.getFormattedTime(minutes, seconds));

                playSummary.setText(playByPlayEntry.text);

                // With no matching team, the logo is removed from the layout instead of showing a
                // stale image.
                if (playTeam != null) {
                    playTeamLogo.loadAsset(playTeam.primaryAssetId);
                    playTeamLogo.setVisibility(View.VISIBLE);
                } else {
                    playTeamLogo.setVisibility(View.GONE);
                }
            }
        }

    }
}
