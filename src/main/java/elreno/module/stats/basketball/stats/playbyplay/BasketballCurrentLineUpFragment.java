/*
 * Shows a live basketball game as a scoreboard above one list, in which the lineup view sits as a
 * header over a play-by-play timeline. The host injects the stats managers and the event through
 * setters. It then calls update(), which reads game stats, both teams and the play-by-play from
 * those managers, sorts the entries and fills two adapters. Both adapters are built on the first
 * update that has data for them and are refilled on later calls. onCreateView must run before
 * setEvent or update, because both of them touch the views it looks up.
 */
package elreno.module.stats.basketball.stats.playbyplay;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.melrera.fan360.BasketballGameCastEntryType;
import com.melrera.fan360.GameStats;
import com.melrera.fan360.Player;
import com.melrera.fan360.PlayerPositionMetadata;
import com.melrera.fan360.StatEvent;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elreno.domain.TeamDirection;
import elreno.module.BaseModuleFragment;
import elreno.module.stats.basketball.domain.BasketballPlayByPlayEntryTemp;
import elreno.module.stats.basketball.domain.BasketballPlayByPlayTemp;
import elreno.module.stats.basketball.views.BasketballScoreboardView;
import elreno.module.stats.core.livestats.LiveStatsRosterPlayerAdapter;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.GamecastStatManager;
import elreno.module.stats.core.manager.PlayerStatsManager;
import elreno.module.stats.core.manager.TeamStatsManager;
import elreno.view.SlidingHeaderListView;

public class BasketballCurrentLineUpFragment extends BaseModuleFragment {
    public static final String TAG = "Basketball Lineup";
    /**
     * Null until the first update(). setEvent uses it to tell whether the scoreboard has data to
     * show yet.
     */
    private GameStats mGameStats;
    private BasketballPlayByPlayTemp mPlayByPlay;
    private TeamFull mHomeTeam;
    private TeamFull mAwayTeam;
    private SlidingHeaderListView mList;
    private BasketballRosterView mBasketballLineup;
    private FrameLayout mContent;
    private BasketballScoreboardView mScoreboard;
    /**
     * The managers arrive through the setters below. update() dereferences the game, player and
     * gamecast managers without null checks, so the host must set them before calling it.
     */
    private GameStatsManager mGameManager;
    private GamecastStatManager mGamecastManager;
    private PlayerStatsManager mPlayerManager;
    private TeamStatsManager mTeamManager;
    /**
     * Kept here so it can be attached when the lineup adapter is created later, if it is set
     * first.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private LiveStatsRosterPlayerAdapter mAdapter;
    private BasketballTimelineAdapter mTimelineAdapter;
    private StatEvent mEvent;
    /**
     * Orders play-by-play entries newest first: higher period first (period 2 before period 1).
     * Within a period, END_PERIOD entries go first and START_PERIOD entries last. Others sort by
     * minute, then second, ascending (3:10 before 5:00), and by eventOrder descending on a full
     * tie. Entries with no type sort as other entries. Other entries with no minute sort after
     * timed ones and before START_PERIOD entries, and compare equal to each other.
     */
    private Comparator<BasketballPlayByPlayEntryTemp> mSortByTime = new Comparator<BasketballPlayByPlayEntryTemp>() {
        @Override
        public int compare(BasketballPlayByPlayEntryTemp lhs, BasketballPlayByPlayEntryTemp rhs) {
            int result;

            // compare period first
            if (lhs.period == rhs.period) {
                // Minute strings are parsed here, so a non-numeric minute would throw.
                // setPlayByPlayEntries turns "NaN" into "0" before sorting for this reason.
                Integer lhsMinutes = null;
                Integer rhsMinutes = null;
                if (!TextUtils.isEmpty(lhs.minute)) {
                    lhsMinutes = Integer.valueOf(lhs.minute);
                }
                if (!TextUtils.isEmpty(rhs.minute)) {
                    rhsMinutes = Integer.valueOf(rhs.minute);
                }
                // Empty minutes were left null above. Only entries of rank 1 have minutes, so
                // Integer.compareTo is kept off null values.
                int lhsRank = sortRank(lhs.type, lhsMinutes);
                int rhsRank = sortRank(rhs.type, rhsMinutes);
                if (lhsRank != rhsRank) {
                    result = lhsRank < rhsRank ? -1 : 1;
                } else {
                    // Entries of rank 0, 2 or 3 have no clock to break ties, so two of the same
                    // rank count as equal.
                    if (lhsRank != 1) {
                        result = 0;
                    } else {
                        // For example, 3:10 against 3:45 has equal minutes, so the seconds decide:
                        // 10 against 45 gives a negative result, and 3:10 comes first.
                        if (rhsMinutes.equals(lhsMinutes)) {
                            Integer lhsSeconds = Integer.parseInt(lhs.second);
                            Integer rhsSeconds = Integer.parseInt(rhs.second);
                            if (rhsSeconds.equals(lhsSeconds)) {
                                // The operands are reversed, so on a full clock tie eventOrder 7
                                // sorts before eventOrder 5.
                                result = rhs.eventOrder.compareTo(lhs.eventOrder);
                            } else {
                                result = lhsSeconds.compareTo(rhsSeconds);
                            }
                        } else {
                            result = lhsMinutes.compareTo(rhsMinutes);
                        }
                    }
                }
            } else {
                // The operands are reversed here: lhs period 2 against rhs period 1 gives
                // 1.compareTo(2) = -1, so period 2 sorts first.
                result = rhs.period.compareTo(lhs.period);
            }

            return result;
        }
    };

    /**
     * Gives each entry its slot within a period. Lower ranks sort first, and only rank 1 goes on
     * to compare the clock.
     */
    private static int sortRank(BasketballGameCastEntryType type, Integer minutes) {
        if (type == BasketballGameCastEntryType.END_PERIOD) {
            return 0;
        } else if (type == BasketballGameCastEntryType.START_PERIOD) {
            return 3;
        }
        return minutes == null ? 2 : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.basketball_current_line_up_fragment, container, false);
        mBasketballLineup = (BasketballRosterView) view.findViewById(R.id.basketballLineup);
        mContent = (FrameLayout) view.findViewById(R.id.content);
        mScoreboard = (BasketballScoreboardView) view.findViewById(R.id.scoreboard);
        mList = (SlidingHeaderListView) view.findViewById(R.id.list);

        initHeaders();

        return view;
    }

    /**
     * Moves the lineup view out of the content frame and into the list header, so it scrolls with
     * the timeline. It must be removed first because a view that still has a parent cannot be
     * added to another one.
     */
    private void initHeaders() {
        mContent.removeView(mBasketballLineup);
        mList.addHeaderView(mBasketballLineup);
        mBasketballLineup.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the on-court positions of both teams, home status first, into one list. The first
     * call builds the adapter and gives it the combined roster of both teams, once only. Later
     * calls replace only the position list, so the roster stays as it was on the first call.
     */
    private void initializeLineups() {
        List<PlayerPositionMetadata> players = new ArrayList<>();

        if (mGameStats.homeTeamStatus.playerFieldPositions != null) {
            players.addAll(mGameStats.homeTeamStatus.playerFieldPositions);
        }
        if (mGameStats.awayTeamStatus.playerFieldPositions != null) {
            players.addAll(mGameStats.awayTeamStatus.playerFieldPositions);
        }

        if (mAdapter == null) {
            mAdapter = new LiveStatsRosterPlayerAdapter(getContext(), 0, players);

            List<Player> availablePlayers = new ArrayList<>();
            if (mHomeTeam != null && mHomeTeam.players != null) {
                availablePlayers.addAll(mHomeTeam.players);
            }
            if (mAwayTeam != null && mAwayTeam.players != null) {
                availablePlayers.addAll(mAwayTeam.players);
            }
            mAdapter.setPlayers(availablePlayers);

            mBasketballLineup.setAdapter(mAdapter);

            if (mOnItemClickListener != null) {
                mAdapter.setOnItemClickListener(mOnItemClickListener);
            }
        } else {
            // Clear then addAll swaps the old positions for the new ones, without keeping any
            // stale rows.
            mAdapter.clear();
            mAdapter.addAll(players);
        }
    }

    public void setGameStatsManager(GameStatsManager gameManager) {
        mGameManager = gameManager;
    }


    public void setGamecastStatsManager(GamecastStatManager gameManager) {
        mGamecastManager = gameManager;
    }

    public void setPlayerStatsManager(PlayerStatsManager playerManager) {
        mPlayerManager = playerManager;
    }

    public void setTeamStatsManager(TeamStatsManager teamManager) {
        mTeamManager = teamManager;
    }

    /**
     * The scoreboard is drawn here only when game stats have already loaded. Otherwise update()
     * draws it once mEvent is set.
     */
    public void setEvent(StatEvent event) {
        mEvent = event;
        if(mGameStats != null) {
            mScoreboard.setVisibility(View.VISIBLE);
            mScoreboard.setTeamStatsManager(mTeamManager);
            mScoreboard.setGameStatsManager(mGameManager);
            mScoreboard.update();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }
    }

    /**
     * The order matters: game stats and teams are read first, then the scoreboard, the timeline
     * and the lineups. initializeLineups reads mGameStats and the teams set just above.
     */
    public void update() {
        mGameStats = mGameManager.getGameStats();
         mHomeTeam = (TeamFull) mPlayerManager.getTeamForDirection(TeamDirection.LEFT);
         mAwayTeam = (TeamFull) mPlayerManager.getTeamForDirection(TeamDirection.RIGHT);
        if (mEvent != null) {
            mScoreboard.setVisibility(View.VISIBLE);
            mScoreboard.setTeamStatsManager(mTeamManager);
            mScoreboard.setGameStatsManager(mGameManager);
            mScoreboard.update();
        }

        // The cast expects the gamecast manager to hold basketball play-by-play data.
        mPlayByPlay = (BasketballPlayByPlayTemp) mGamecastManager.getPlayByPlay();

        // When there are no entries, the timeline adapter and its header are not created until an
        // update brings some.
        if (mPlayByPlay != null && mPlayByPlay.entries != null && mPlayByPlay.entries.size() > 0) {
            setPlayByPlayEntries(mPlayByPlay.entries);
        }

        initializeLineups();
    }

    /**
     * On its first call it creates the timeline adapter around the given list itself. It adds the
     * timeline header after the lineup header and before setAdapter, so the list shows the lineup,
     * then the timeline header, then the entries.
     */
    private void setPlayByPlayEntries(List<BasketballPlayByPlayEntryTemp> entries) {
        if (mTimelineAdapter == null) {
            if (entries == null) {
                entries = new ArrayList<>();
            }
            mTimelineAdapter = new BasketballTimelineAdapter(getContext(), 0, entries);

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View header = inflater.inflate(
                    R.layout.basketball_playbyplay_list_header,
                    null, false);
            mList.addHeaderView(header);
            mList.setAdapter(mTimelineAdapter);
        }


                    // A minute of "NaN" becomes "0" so that Integer.valueOf in the comparator does
                    // not throw while sorting.
                    if (entries != null && !entries.isEmpty()) {
                        for (BasketballPlayByPlayEntryTemp entry : entries) {
                            if (entry.minute != null) {
                                if (entry.minute.equals("NaN")) {
                                    entry.minute = "0";
                                }
                            }

                        }
                        // Sorts the list passed in, which is mPlayByPlay.entries, in place.
                        Collections.sort(entries, mSortByTime);
                        // The adapter is reloaded only when the entry count changes, for example
                        // 40 shown and 42 received. A list of the same size leaves the adapter's
                        // current contents as they are.
                        if (mTimelineAdapter.getCount() != entries.size()) {
                            mTimelineAdapter.clear();
                            mTimelineAdapter.addAll(entries);
                        }
                    }
              }
}
