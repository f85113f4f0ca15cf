/*
 * Keeps the shot-chart state for one basketball game. Team and player stats arrive through
 * setTeamTouches and setPlayerStatsEntry and go into one map keyed by id. When the player manager
 * reports loaded, each player on the left (home) and right (away) rosters is paired with the stats
 * stored under his id. On the first game-loaded notification a display color is picked for each
 * team, home first, and the listener then removes itself. Callers read the paired lists through
 * getPlayerWithStatsList and the colors through the two color getters.
 */
package elreno.module.stats.basketball.stats.shotchart;

import android.text.TextUtils;

import com.melrera.fan360.BasketballParticipantStats;
import com.melrera.fan360.BasketballPlayerStats;
import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.BasketballTeamStats;
import com.melrera.fan360.BasketballTeamStatsSummary;
import com.melrera.fan360.Player;
import com.melrera.fan360.Team;
import com.melrera.fan360.TeamFull;
import com.melrera.elreno.module.stats.basketball.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.domain.TeamDirection;
import elreno.domain.TeamType;
import elreno.manager.BaseNotificationManager;
import elreno.module.stats.basketball.domain.BasketballPlayerWithStats;
import elreno.module.stats.core.manager.GameStatsManager;
import elreno.module.stats.core.manager.PlayerStatsManager;
import elreno.util.ColorUtil;

public class BasketballShotChartManagerFragment extends
        BaseTouchMapManagerFragmentTemp<BasketballTeamStats, BasketballTeamStatsSummary, BasketballPlayerStats, BasketballPlayerStatsSummary> {
    public static final String TAG = "BasketballShotChartManager";
    /**
     * Home roster paired with stats; stays null until the players-loaded callback finds a
     * left-side team with a player list.
     */
    private List<BasketballPlayerWithStats> mHomePlayerWithStats;
    private List<BasketballPlayerWithStats> mAwayPlayerWithStats;
    // Integer.MIN_VALUE marks a team color that has not been chosen yet
    private int mAwayColor = Integer.MIN_VALUE;
    private int mHomeColor = Integer.MIN_VALUE;
    /**
     * Holds both team stats (keyed by team id) and player stats (keyed by player id) in one
     * namespace; a later put under the same id replaces the earlier entry.
     */
    private Map<String, BasketballParticipantStats> mStatsMap = new HashMap<String, BasketballParticipantStats>();
    public List<BasketballPlayerStats> playersStatsList;
    public Map<String, BasketballPlayerStats> playersStatsMap;
    public int count = 0;

    public BasketballShotChartManagerFragment() {
        super();
        // Both listeners are registered at construction, so stats set before loading are already
        // in mStatsMap when the rosters are paired.
        addPlayerLoadedListener(mPlayersLoaded);
        addGameLoadedListener(mGameLoaded);
    }

    @Override
    protected Class<BasketballTeamStats> getTeamStatsClass() {
        return BasketballTeamStats.class;
    }

    @Override
    protected Class<BasketballTeamStatsSummary> getTeamStatsSummaryClass() {
        return BasketballTeamStatsSummary.class;
    }

    @Override
    protected Class<BasketballPlayerStats> getPlayerStatsClass() {
        return BasketballPlayerStats.class;
    }

    @Override
    protected Class<BasketballPlayerStatsSummary> getPlayerStatsSummaryClass() {
        return BasketballPlayerStatsSummary.class;
    }

    @Override
    public void setTeamTouches(BasketballTeamStats stats) {
        // Null stats or an empty team id are dropped rather than stored under a blank key.
        if (stats != null && !TextUtils.isEmpty(stats.teamId)) {
            mStatsMap.put(stats.teamId, stats);
        }
    }

    @Override
    public void setPlayerStatsEntry(String playerId, BasketballPlayerStats stats) {
        if (stats != null && !TextUtils.isEmpty(playerId)) {
            mStatsMap.put(playerId, stats);
        }
    }

    @Override
    public BasketballPlayerWithStats getStatsByPlayerId(String id) {
        Player player = getPlayerById(id);
        // Reads the stats from the player manager instead of mStatsMap, so the result can differ
        // from the entries in the loaded roster lists.
        BasketballPlayerStats stats = (BasketballPlayerStats) getPlayerManager().getPlayerGameStatsById(id);
        return new BasketballPlayerWithStats(player, stats);
    }

    public BasketballParticipantStats getStats(String thingId) {
        // Returns null for an id that was never stored, and the roster pairing passes that null on
        // as the player's stats.
        return mStatsMap != null ? mStatsMap.get(thingId) : null;
    }

    private BaseNotificationManager.OnLoadedListener<PlayerStatsManager> mPlayersLoaded = new BaseNotificationManager.OnLoadedListener<PlayerStatsManager>() {
        @Override
        public void onLoaded(PlayerStatsManager manager) {
            // LEFT is treated as home and RIGHT as away, matching getLeftTeam/getRightTeam in
            // getBestColor.
            TeamFull home = (TeamFull) manager.getTeamForDirection(TeamDirection.LEFT);
            List<BasketballPlayerWithStats> homePlayerStats = new ArrayList<BasketballPlayerWithStats>();
            if (home != null && home.players != null) {
                for (Player player : home.players) {
                    BasketballPlayerWithStats playerWithStats = new BasketballPlayerWithStats(player,
                            (BasketballPlayerStats) getStats(player.id));
                    homePlayerStats.add(playerWithStats);
                }
                // The list is replaced only when the team and its players exist; otherwise the
                // previous list, possibly null, is kept.
                mHomePlayerWithStats = homePlayerStats;
            }

            TeamFull away = (TeamFull) manager.getTeamForDirection(TeamDirection.RIGHT);
            List<BasketballPlayerWithStats> awayPlayerStats = new ArrayList<BasketballPlayerWithStats>();
            if (away != null && away.players != null) {
                for (Player player : away.players) {
                    BasketballPlayerWithStats playerWithStats = new BasketballPlayerWithStats(player,
                            (BasketballPlayerStats) getStats(player.id));
                    awayPlayerStats.add(playerWithStats);
                }
                mAwayPlayerWithStats = awayPlayerStats;
            }
        }
    };

    private BaseNotificationManager.OnLoadedListener<GameStatsManager> mGameLoaded = new BaseNotificationManager.OnLoadedListener<GameStatsManager>() {
        @Override
        public void onLoaded(GameStatsManager manager) {
            // Colors are chosen only when neither has been set, and home is computed before away.
            // Away's candidate list therefore starts with the home color, while home's list has no
            // other-team color.
            if (mAwayColor == Integer.MIN_VALUE && mHomeColor == Integer.MIN_VALUE) {
                mHomeColor = getBestColor(TeamType.HOME);
                mAwayColor = getBestColor(TeamType.VISITOR);
            }
            // Unregistering here makes the color choice run on the first game load only.
            removeGameLoadedListener(this);
        }
    };

    /**
     * Returns null for any type other than HOME or VISITOR, or before the players-loaded callback
     * has filled the list.
     */
    public List<BasketballPlayerWithStats> getPlayerWithStatsList(TeamType type) {
        List<BasketballPlayerWithStats> playersList = null;
        switch (type) {
            case HOME:
                playersList = mHomePlayerWithStats;
                break;
            case VISITOR:
                playersList = mAwayPlayerWithStats;
                break;
        }
        return playersList;
    }

    public int getHomeColor() {
        return mHomeColor;
    }

    public int getAwayColor() {
        return mAwayColor;
    }

    /**
     * An already chosen color is returned unchanged. Otherwise the team's side and the other
     * team's color go to ColorUtil.getBestColor, together with the highlight color and the
     * candidate list.
     */
    private int getBestColor(TeamType type) {
        Team team = null;
        int otherColor = Integer.MIN_VALUE;
        switch (type) {
            case HOME:
                if (mHomeColor != Integer.MIN_VALUE) {
                    return mHomeColor;
                }
                team = getLeftTeam();
                otherColor = mAwayColor;
                break;
            case VISITOR:
                if (mAwayColor != Integer.MIN_VALUE) {
                    return mAwayColor;
                }
                team = getRightTeam();
                otherColor = mHomeColor;
                break;
        }

        // Candidate order is the other team's color, if set, followed by every color from
        // BasketballShotChart.getColors().
        List<Integer> colorsToCheck = new ArrayList<Integer>();
        if (otherColor != Integer.MIN_VALUE) {
            colorsToCheck.add(otherColor);
        }
        for (int val : BasketballShotChart.getColors()) {
            colorsToCheck.add(val);
        }

        int bestColor = ColorUtil.getBestColor(team, null, getResources().getColor(R.color.call_to_action_highlight),
                colorsToCheck);

        return bestColor;
    }
}
