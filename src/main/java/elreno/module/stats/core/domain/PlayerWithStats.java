/*
 * Pairs a Player with either per-participant stats or a stats summary, depending on which
 * constructor is used; the summary form also records a season flag. Every field stays mutable
 * through setters, and the slot not supplied stays null, so callers must check which kind they
 * hold.
 */
package elreno.module.stats.core.domain;

import com.melrera.fan360.ParticipantStats;
import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.Player;

public abstract class PlayerWithStats<PlayerStatsClass extends ParticipantStats, PlayerStatsSummaryClass extends ParticipantStatsSummary> {
    private Player                   mPlayer;
    private PlayerStatsClass         mPlayerStats;
    private PlayerStatsSummaryClass  mPlayerStatsSummary;
    /**
     * Set only by the summary constructor or setIsSeason; otherwise false by default.
     */
    private boolean                  mSeason;

    public PlayerWithStats() {
        super();
    }

    /**
     * Leaves the summary null and the season flag false.
     */
    public PlayerWithStats(final Player player, final PlayerStatsClass playerStats) {
        mPlayer = player;
        mPlayerStats = playerStats;
    }

    /**
     * Leaves the per-participant stats null.
     */
    public PlayerWithStats(final Player player, final PlayerStatsSummaryClass playerStatsSummary, final boolean season) {
        mPlayer = player;
        mPlayerStatsSummary = playerStatsSummary;
        mSeason = season;
    }

    public Player getPlayer() { return mPlayer; }

    public PlayerStatsClass getPlayerStats() { return mPlayerStats; }

    public PlayerStatsSummaryClass getPlayerStatsSummary() { return mPlayerStatsSummary; }

    public boolean isSeason() { return mSeason; }

    public void setPlayer(final Player player) { mPlayer = player; }

    public void setPlayerStats(final PlayerStatsClass playerStats) { mPlayerStats = playerStats; }

    public void setPlayerStatsSummary(final PlayerStatsSummaryClass playerStatsSummary) {
        mPlayerStatsSummary = playerStatsSummary;
    }

    public void setIsSeason(final boolean season) { mSeason = season; }
}
