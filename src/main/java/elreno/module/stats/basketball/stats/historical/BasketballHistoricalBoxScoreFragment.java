/*
 * Shows a recap tab with a scoreboard, a box score and a list of game leaders for the two teams in
 * a basketball game. The host activity injects the game, gamecast, team and leaders managers and
 * the event, then calls update, which pulls the current data from those managers. update refreshes
 * the scoreboard and box score, rebuilds the lineup adapter from both teams' field positions, and
 * fills a timeline list. The list's first item is the team pair, followed by one row of left and
 * right leaders per stat type. On the first update the score header is moved out of the content
 * layout and into the list as its header view.
 */
package elreno.module.stats.basketball.stats.historical;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melrera.fan360.BasketballGameCastEntryType;
import com.melrera.fan360.BasketballLeader;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPositionMetadata;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.StatType;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import elreno.domain.TeamDirection;
import elreno.domain.TeamType;
import elreno.module.stats.basketball.domain.BasketballLeadersStatsManager;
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

public class BasketballHistoricalBoxScoreFragment extends BasketballModuleFragment {
    public static final String TAG = "Basketball Historical Box Score";
    private BasketballPlayByPlayScoreboard mScoreboard;
    private BasketballBoxScoreView mBoxScore;
    private SlidingHeaderListView mList;
    private View mScoreBoxHeader;
    private View mContent;

    private GameStatsManager mGameManager;
    private TeamStatsManager mTeamManager;
    private GameStats mGameStats;
    private StatEvent mEvent;

    private TeamFull mHomeTeam;
    private TeamFull mAwayTeam;

    private GamecastStatManager mGamecastManager;
    private LiveStatsRosterPlayerAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private BasketballPlayByPlayTemp mPlayByPlay;
    private BasketballGameLeaderAdapter mTimelineAdapter;
    private List<Object> gameLeaders;
    private BasketballLeadersStatsManager mLeadersManager;

    /**
     * Orders entries within a period first by period markers and then by minute, second and event
     * order. Entries from different periods are ordered by descending period number.
     */
    private Comparator<BasketballPlayByPlayEntryTemp> mSortByTime =
            new Comparator<BasketballPlayByPlayEntryTemp>() {
                @Override
                public int compare(BasketballPlayByPlayEntryTemp lhs, BasketballPlayByPlayEntryTemp rhs) {
                    int result = -1;

                    // When periods differ, rhs is compared with lhs, so later periods come first.
                    // For example, lhs period 2 and rhs period 1 gives 1.compareTo(2) = -1, which
                    // puts period 2 first.
                    if (lhs.period == rhs.period) {
                        Integer leftMinute = null;
                        Integer rightMinute = null;

                        // An empty or missing minute string leaves the minute null, which makes
                        // the pair compare as equal below.
                        if (!TextUtils.isEmpty(lhs.minute)) {
                            leftMinute = Integer.valueOf(lhs.minute);
                        }

                        if (!TextUtils.isEmpty(rhs.minute)) {
                            rightMinute = Integer.valueOf(rhs.minute);
                        }

                        // If either entry lacks a type or a minute, the pair is treated as equal
                        // (0).
                        if (lhs.type != null && rhs.type != null && leftMinute != null && rightMinute != null) {
                            // An END_PERIOD entry sorts before the other entry and a START_PERIOD
                            // entry sorts after it. The lhs checks run first, so two END_PERIOD
                            // entries give -1.
                            if (lhs.type == BasketballGameCastEntryType.END_PERIOD) {
                                result = -1;
                            } else if (rhs.type == BasketballGameCastEntryType.END_PERIOD) {
                                result = 1;
                            } else if (lhs.type == BasketballGameCastEntryType.START_PERIOD) {
                                result = 1;
                            } else if (rhs.type == BasketballGameCastEntryType.START_PERIOD) {
                                result = -1;
                            } else if (rightMinute.equals(leftMinute)) {
                                // Seconds are parsed only when the minutes match. For example,
                                // "12" and "30" give a negative result, so the entry at second 12
                                // comes first.
                                Integer leftSeconds = Integer.parseInt(lhs.second);
                                Integer rightSeconds = Integer.parseInt(rhs.second);
                                // On equal seconds the event orders are compared in reverse, so
                                // eventOrder 7 sorts before 4.
                                if (rightSeconds.equals(leftSeconds)) {
                                    result = rhs.eventOrder.compareTo(lhs.eventOrder); // reversed to insure correct ordering
                                } else {
                                    result = leftSeconds.compareTo(rightSeconds);
                                }
                            } else {
                                result = leftMinute.compareTo(rightMinute);
                            }
                        } else {
                            result = 0;
                        }
                    } else {
                        result = rhs.period.compareTo(lhs.period);
                    }

                    return result;
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basketball_historical_boxscore_fragment, container, false);
        mScoreboard = (BasketballPlayByPlayScoreboard) view.findViewById(R.id.scoreboard);
        mBoxScore = (BasketballBoxScoreView) view.findViewById(R.id.boxScore);
        mList = (SlidingHeaderListView) view.findViewById(R.id.list);
        mScoreBoxHeader = view.findViewById(R.id.scoreBoxHeader);
        mContent = view.findViewById(R.id.content);
        return view;
    }

    public void setHomeTeam(TeamFull team) {
        mHomeTeam = team;
        // Lineups are built only once the home team, away team and game stats are all known.
        if (hasAllData()) {
            initializeLineups();
        }
    }

    private boolean hasAllData() {
        return mHomeTeam != null && mAwayTeam != null && mGameStats != null;
    }

    private void initializeLineups() {
        List<PlayerPositionMetadata> allPlayerPositions = new ArrayList<>();
        // Home field positions are added before away ones; a null list from either team is
        // skipped.
        if (mGameStats.homeTeamStatus.playerFieldPositions != null) {
            allPlayerPositions.addAll(mGameStats.homeTeamStatus.playerFieldPositions);
        }

        if (mGameStats.awayTeamStatus.playerFieldPositions != null) {
            allPlayerPositions.addAll(mGameStats.awayTeamStatus.playerFieldPositions);
        }

        // The adapter is created once, with an empty player list, and picks up any click listener
        // stored earlier. Later calls replace its positions in place.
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

    public void setGameStatsManager(GameStatsManager eventManager) {
        mGameManager = eventManager;
    }

    public void setGamecastStatsManager(GamecastStatManager eventManager) {
        mGamecastManager = eventManager;
    }

    public void setTeamStatsManager(TeamStatsManager eventManager) {
        mTeamManager = eventManager;
    }

    public void setBasketballLeadersStatsManager(BasketballLeadersStatsManager eventManager) {
        mLeadersManager = eventManager;
    }

    public void setEvent(StatEvent event) {
        mEvent = event;
        // The scoreboard is revealed here only if update has already loaded game stats.
        if (mGameStats != null) {
            mScoreboard.setVisibility(View.VISIBLE);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // The listener is kept so that an adapter created later in initializeLineups gets it too.
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }
    }

    public void update() {

        // Game stats are reloaded from the manager first, because the lineups below read them.
        mGameStats = mGameManager.getGameStats();

        mScoreBoxHeader.setVisibility(View.VISIBLE);

        // The scoreboard is refreshed only when an event has been set; the box score is refreshed
        // on every call.
        if (mEvent != null) {
            mScoreboard.setVisibility(View.VISIBLE);
            mScoreBoxHeader.setVisibility(View.VISIBLE);
            mScoreboard.setTeamStatsManager(mTeamManager);
            mScoreboard.setGameStatsManager(mGameManager);
            mScoreboard.update();
        }

        mBoxScore.setGameManager(mGameManager);
        mBoxScore.update();

        List<Team> lTeams = mGamecastManager.getTeamList();
        // The home team is replaced with the first gamecast team when the list is not empty;
        // otherwise the previous value stays.
        if (lTeams.size() > 0) {
            mHomeTeam = (TeamFull) lTeams.get(0);
        }
        // initialise timeline

        gameLeaders = getGameLeaders();

        mPlayByPlay = (BasketballPlayByPlayTemp) mGamecastManager.getPlayByPlay();

        // Play-by-play entries are passed on only when the play-by-play and its entry list exist
        // and the list is not empty.
        if (mPlayByPlay != null && mPlayByPlay.entries != null && mPlayByPlay.entries.size() > 0) {
            setPlayByPlayEntries(mPlayByPlay.entries);

        }

        initializeLineups();

        // On the first call the score header is detached from the content layout and added as the
        // list header, so it scrolls with the leader rows. It is given match-parent width and
        // wrap-content height for the list.
        if (mTimelineAdapter == null) {
            mTimelineAdapter = new BasketballGameLeaderAdapter(getContext(), 0, gameLeaders);
            ((ViewGroup)mContent).removeView(mScoreBoxHeader);
            mScoreBoxHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mList.addHeaderView(mScoreBoxHeader);
            mList.setAdapter(mTimelineAdapter);
        } else {
            // Later calls clear the rows and refill them; a null leader list leaves the list with
            // only its header.
            mTimelineAdapter.clear();
            if (gameLeaders != null) {
                mTimelineAdapter.addAll(gameLeaders);
            }
        }
    }

    public List<Object> getGameLeaders() {

        // The gameLeaders field is also reset here as a side effect, before update assigns the
        // return value to it.
        gameLeaders = new ArrayList<>();

        Team lLeftTeam = mGameManager.getTeamForDirection(TeamDirection.LEFT);

        if (lLeftTeam != null) {

            Team lRightTeam = mGameManager.getTeamForDirection(TeamDirection.RIGHT);

            if (lRightTeam != null) {

                List<Team> lTeams = new ArrayList<>();
                lTeams.add(lLeftTeam);
                lTeams.add(lRightTeam);

                // The leaders manager's team type for the left team's id decides whether left
                // means HOME or VISITOR when looking up leaders.
                TeamType lTeamType = mLeadersManager.getTeamTypeForId(lLeftTeam.id);
                Boolean lHomeIsLeft = lTeamType == TeamType.HOME;

                // The first element is the two-team list [left, right]; then one [left leader,
                // right leader] pair is added per stat type, so the result holds four elements.
                gameLeaders.add(lTeams);

                for (StatType lStat : BasketballHistoricalActivity.STAT_TYPES) {

                    List<BasketballLeader> lGameLeaders = new ArrayList<>();

                    // Only the first leader of each list is used. For example, if the left team is
                    // typed VISITOR, its leader comes from the VISITOR list and the right team's
                    // from HOME.
                    List<BasketballLeader> lLeftTeamLeaders = mLeadersManager.getLeadersForGameStat(lStat, lHomeIsLeft ? TeamType.HOME : TeamType.VISITOR);

                    if (lLeftTeamLeaders != null && lLeftTeamLeaders.size() > 0) {
                        lGameLeaders.add(lLeftTeamLeaders.get(0));
                    } else {
                        // An empty BasketballLeader fills the slot when a team has no leaders for
                        // the stat, so every row keeps two entries.
                        lGameLeaders.add(new BasketballLeader());
                    }

                    List<BasketballLeader> lRightTeamLeaders = mLeadersManager.getLeadersForGameStat(lStat, lHomeIsLeft ? TeamType.VISITOR : TeamType.HOME);

                    if (lRightTeamLeaders != null && lRightTeamLeaders.size() > 0) {
                        lGameLeaders.add(lRightTeamLeaders.get(0));
                    } else {
                        lGameLeaders.add(new BasketballLeader());
                    }

                    gameLeaders.add(lGameLeaders);
                }
                return gameLeaders;
            }
        }

        // Returns null when either team is missing from the game manager.
        return null;
    }

    private void setPlayByPlayEntries(List<BasketballPlayByPlayEntryTemp> entries) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title to the localized game recap string each time the tab resumes.
        updateActionBar(LocalizedStringUtil.getStringResource(R.string.basketball_actionbar_game_recap));
    }
}
