package elreno.module.stats.basketball.domain;

import com.melrera.fan360.BasketballPlayerStats;
import com.melrera.fan360.BasketballPlayerStatsSummary;
import com.melrera.fan360.Player;

import elreno.module.stats.core.domain.PlayerWithStats;

/**
 * A basketball player with either his game stats or his stats summary, as PlayerWithStats
 * describes.
 */
public class BasketballPlayerWithStats extends PlayerWithStats<BasketballPlayerStats, BasketballPlayerStatsSummary> {

    public BasketballPlayerWithStats(Player player, BasketballPlayerStats playerStats) {
        super(player, playerStats);
    }

    public BasketballPlayerWithStats(Player player, BasketballPlayerStatsSummary playerStatsSummary, boolean season) {
        super(player, playerStatsSummary, season);
    }
}
