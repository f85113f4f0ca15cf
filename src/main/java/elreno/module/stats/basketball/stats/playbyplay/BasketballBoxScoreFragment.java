/*
 * Fragment showing a basketball game's scoreboard, box score and play-by-play timeline, fed by
 * stats managers the caller hands in. Once the view exists, the caller sets the game, gamecast and
 * team managers, and optionally the event and a click listener. Then update() pulls fresh stats,
 * refreshes the scoreboard and box score, sorts the play-by-play into the timeline list and
 * rebuilds the roster adapter from both teams' field positions.
 */
package elreno.module.stats.basketball.stats.playbyplay;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melrera.fan360.BasketballGameCastEntryType;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.PlayByPlayEntry;
import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPositionMetadata;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elreno.module.stats.basketball.domain.BasketballPlayByPlayEntryTemp;
import elreno.module.stats.basketball.domain.BasketballPlayByPlayTemp;
import elreno.module.stats.basketball.views.BasketballBoxScoreView;
import elreno.module.stats.basketball.views.BasketballModuleFragment;
import elreno.module.stats.basketball.views.BasketballPlayByPlayScoreboard;
import elreno.module.stats.core.livestats.LiveStatsRosterPlayerAdapter;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.GamecastStatManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.util.LocalizedStringUtil;
import elreno.view.SlidingHeaderListView;

public class BasketballBoxScoreFragment extends BasketballModuleFragment {
    public static final String TAG = "Basketball Box Score";

    private BasketballPlayByPlayTemp mPlayByPlay;
    private BasketballPlayByPlayScoreboard mScoreboard;
    private BasketballTimelineAdapter mTimelineAdapter;
    private LiveStatsRosterPlayerAdapter mAdapter;
    private GameStatsManager mGameManager;
    private GamecastStatManager mGamecastManager;
    private TeamFull mHomeTeam;
    private TeamFull mAwayTeam;
    private BasketballBoxScoreView mBoxScore;
    private GameStats mGameStats;
    private StatEvent mEvent;
    private TeamStatsManager mTeamManager;

    private View mScoreBoxHeader;
    private View mContent;
    private SlidingHeaderListView mList;
    /**
     * Kept so a listener set before the roster adapter exists is applied when initializeLineups
     * creates it.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_play_by_play_boxscore_fragment, container, false);
        mScoreboard = (BasketballPlayByPlayScoreboard)view.findViewById(R.id.scoreboard);
        mBoxScore = (BasketballBoxScoreView)view.findViewById(R.id.boxScore);
        mList = (SlidingHeaderListView)view.findViewById(R.id.list);
        mScoreBoxHeader = view.findViewById(R.id.scoreBoxHeader);
        mContent = view.findViewById(R.id.content);

        return view;
    }

    public void setHomeTeam(TeamFull team){
        mHomeTeam = team;

        // Lineups are built here only when hasAllData() holds, so an earlier call just stores the
        // team.
        if (hasAllData()){
            initializeLineups();
        }
    }

    private boolean hasAllData() {
        return mHomeTeam != null && mAwayTeam != null && mGameStats != null;
    }

    private void initializeLineups() {

        // Home positions come first, then away; a team with null positions adds nothing.
        // mGameStats and both team statuses must be non-null.
        List<PlayerPositionMetadata> allPlayerPositions = new ArrayList<>();

        if (mGameStats.homeTeamStatus.playerFieldPositions != null) {
            allPlayerPositions.addAll(mGameStats.homeTeamStatus.playerFieldPositions);
        }

        if (mGameStats.awayTeamStatus.playerFieldPositions != null) {
            allPlayerPositions.addAll(mGameStats.awayTeamStatus.playerFieldPositions);
        }
        // The first call creates the adapter with an empty player list and applies any stored
        // click listener; later calls only replace the positions.
        if (mAdapter == null) {

            mAdapter = new LiveStatsRosterPlayerAdapter(getContext(), 0, allPlayerPositions);
            List<Player> allPlayers = new ArrayList<>();
            mAdapter.setPlayers(allPlayers);

            if (mOnItemClickListener != null) {
                mAdapter.setOnItemClickListener(mOnItemClickListener);
            }
        } else {
            mAdapter.clear();
            mAdapter.addAll(allPlayerPositions);
        }
    }

    public void setGameStatsManager(GameStatsManager manager) {
        mGameManager = manager;
    }

    public void setGamecastStatsManager(GamecastStatManager manager) {
        mGamecastManager = manager;
    }

    public void setTeamStatsManager(TeamStatsManager manager) {
        mTeamManager = manager;
    }

    public void setEvent(StatEvent event) {
        mEvent = event;

        // The scoreboard is shown here only if stats are already loaded; otherwise update() shows
        // it.
        if (mGameStats != null) {
            mScoreboard.setVisibility(View.VISIBLE);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }
    }

    public void update() {
        // Requires onCreateView to have run and the game and gamecast managers to be set; the team
        // manager is used only when an event is set.
        mGameStats = mGameManager.getGameStats();
        mScoreBoxHeader.setVisibility(View.VISIBLE);

        if (mEvent != null) {
            mScoreboard.setVisibility(View.VISIBLE);
            mScoreBoxHeader.setVisibility(View.VISIBLE);
            mScoreboard.setTeamStatsManager(mTeamManager);
            mScoreboard.setGameStatsManager(mGameManager);
            mScoreboard.update();
        }

        mBoxScore.setGameManager(mGameManager);
        mBoxScore.update();
        // The first gamecast team replaces the home team and must be a TeamFull, or the cast
        // throws; an empty list keeps the previous one.
        List<Team> lTeams = mGamecastManager.getTeamList();
        if (lTeams.size() > 0) {
            mHomeTeam = (TeamFull) lTeams.get(0);
        }
        mPlayByPlay = (BasketballPlayByPlayTemp) mGamecastManager.getPlayByPlay();
        if (mPlayByPlay != null) {
            // Null or empty play-by-play leaves the timeline untouched, so the score header stays
            // in mContent until entries first arrive.
            if (mPlayByPlay.entries != null)
                if (mPlayByPlay.entries.size() > 0) {
                    setPlayByPlayEntries(mPlayByPlay.entries);
                }
        }
        initializeLineups();
    }

    /**
     * Ranks entries within a period: END_PERIOD 0, START_PERIOD 2, anything else including null 1;
     * lower ranks sort first.
     */
    private static int typeRank(Object type) {
        if (type == BasketballGameCastEntryType.END_PERIOD) {
            return 0;
        }
        return type == BasketballGameCastEntryType.START_PERIOD ? 2 : 1;
    }

    /**
     * Higher periods sort first. Within a period, two ordinary entries with minutes go by minute
     * ascending, then second ascending, then eventOrder descending; otherwise rank decides.
     * Example: minute 3 before 7; at minute 5, second 10 before 40; at 5:10, eventOrder 9 before
     * 4.
     */
    private Comparator<BasketballPlayByPlayEntryTemp> mSortByTime = new Comparator<BasketballPlayByPlayEntryTemp>() {
        @Override
        public int compare(BasketballPlayByPlayEntryTemp lhs, BasketballPlayByPlayEntryTemp rhs) {

            int result;

            if (lhs.period == rhs.period) {
                Integer leftMin = null;
                Integer rightMin = null;
                // setPlayByPlayEntries turns "NaN" into "0" first, but any other non-numeric
                // minute throws NumberFormatException out of the sort.
                if (!TextUtils.isEmpty(lhs.minute)) {
                    leftMin = Integer.valueOf(lhs.minute);
                }

                if (!TextUtils.isEmpty(rhs.minute)) {
                    rightMin = Integer.valueOf(rhs.minute);
                }
                // An entry with no type sorts as an ordinary entry. Ordinary entries with no minute
                // sort after the timed ones in their period.
                if (typeRank(lhs.type) == 1 && typeRank(rhs.type) == 1 && leftMin != null && rightMin != null) {
                    if (lhs.type == BasketballGameCastEntryType.END_PERIOD) {
                        result = -1;

                    } else if (rhs.type == BasketballGameCastEntryType.END_PERIOD) {
                        result = 1;

                    } else if (lhs.type == BasketballGameCastEntryType.START_PERIOD) {
                        result = 1;

                    } else if (rhs.type == BasketballGameCastEntryType.START_PERIOD) {
                        result = -1;

                    } else {
                        if (rightMin.equals(leftMin)) {
                            // Seconds are parsed only on a minute tie, and parseInt throws on
                            // null, empty or non-numeric text.
                            Integer leftSec = Integer.parseInt(lhs.second);
                            Integer rightSec = Integer.parseInt(rhs.second);
                            if (rightSec.equals(leftSec)) {
                                // Reversed arguments put the higher eventOrder first.
                                result = rhs.eventOrder.compareTo(lhs.eventOrder);
                            } else {
                                result = leftSec.compareTo(rightSec);
                            }
                        } else {
                            result = leftMin.compareTo(rightMin);
                        }
                    }
                } else {
                    int leftRank = typeRank(lhs.type);
                    int rightRank = typeRank(rhs.type);
                    if (leftRank != rightRank) {
                        result = leftRank - rightRank;
                    } else {
                        // Two END_PERIOD entries tie, as do two START_PERIOD entries or two
                        // ordinary entries that both lack a minute.
                        result = leftRank != 1 || (leftMin == null) == (rightMin == null) ? 0 : (leftMin == null ? 1 : -1);
                    }
                }

            } else {
                // Reversed arguments put the higher period first.
                result = rhs.period.compareTo(lhs.period);
            }

            return result;
        }
    };

    /**
     * Sets the given entries into the adapter.
     *
     * @param entries the entries to apply, may be null
     */
    private void setPlayByPlayEntries(List<BasketballPlayByPlayEntryTemp> entries) {
        // On the first call only, this builds the timeline adapter, moves the score header into
        // the list and adds the play-by-play header; a null list becomes empty.
        if (mTimelineAdapter == null) {
            if (entries == null) {
                entries = new ArrayList<>();
            }
            mTimelineAdapter = new BasketballTimelineAdapter(getContext(), 0, entries);
            ((ViewGroup)mContent).removeView(mScoreBoxHeader);
            mScoreBoxHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mList.addHeaderView(mScoreBoxHeader);
            final View headerView = ((LayoutInflater)getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.basketball_playbyplay_list_header, null, false);

            // Added after the score header, so it sits below it; both headers go in before
            // setAdapter.
            mList.addHeaderView(headerView);
            mList.setAdapter(mTimelineAdapter);
        }
        if (entries != null && !entries.isEmpty()) {
            for (PlayByPlayEntry entry : entries) {
                // Null minutes are left alone and sort as minute-less entries.
                if (entry.minute != null && entry.minute.equals("NaN")) {
                    entry.minute = "0";
                }
            }
            // Sorts the caller's list in place.
            Collections.sort(entries, mSortByTime);

            // Refills only when the entry count changes; an update with the same number of entries
            // keeps the rows already shown.
            if (mTimelineAdapter.getCount() != entries.size()) {
                mTimelineAdapter.clear();
                mTimelineAdapter.addAll(entries);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title to the localized play-by-play string on every resume.
        updateActionBar(LocalizedStringUtil.getStringResource(R.string.basketball_actionbar_playbyplay));
    }
}
