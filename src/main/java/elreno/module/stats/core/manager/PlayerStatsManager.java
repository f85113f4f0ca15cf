/*
 * Configures a stat manager for player data. It keeps the stat and summary classes given at
 * construction, and on init it turns a stat context into a list of player stat keys that it hands
 * to the inherited init. The class getters expose the stored classes to the inherited code.
 */
package elreno.module.stats.core.manager;

import com.melrera.fan360.ParticipantStats;
import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.StatEvent;

import java.util.ArrayList;
import java.util.List;

import elreno.module.stats.core.domain.StatContext;
import elreno.module.stats.core.domain.StatKeys;

public class PlayerStatsManager extends DefaultStatManager<PlayerStatsManager>
{
    private Class<? extends ParticipantStats> mPlayerStatClass;
    private Class<? extends ParticipantStatsSummary> mPlayerStatSummaryClass;

    public PlayerStatsManager(Class<? extends ParticipantStats> playerStatClass,
                              Class<? extends ParticipantStatsSummary> playerStatSummaryClass)
    {
        mPlayerStatClass = playerStatClass;
        mPlayerStatSummaryClass = playerStatSummaryClass;
    }

    /**
     * A null context is rejected before any keys are resolved. A context that matches none of the
     * checks still reaches the inherited init, but with an empty key list.
     */
    public void init(final StatEvent event, final StatContext type)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("Player stats manager requires a stat type");
        }

        final List<StatKeys> keys = resolveStatKeysForPlayerType(type);
        super.init(event, keys);
    }

    /**
     * Each check adds at most one key, always in the order game summaries, game stats, season
     * summaries. GAMES yields game summaries and game stats, SUMMARIES yields game summaries and
     * season summaries, and ALL yields all three.
     */
    private List<StatKeys> resolveStatKeysForPlayerType(final StatContext type)
    {
        List<StatKeys> keys = new ArrayList<StatKeys>();

        if (type == StatContext.GAME_SUMMARY || type == StatContext.GAMES || type == StatContext.SUMMARIES
                || type == StatContext.ALL)
        {
            keys.add(StatKeys.PLAYER_GAME_STAT_SUMMARIES);
        }
        if (type == StatContext.GAME_STAT || type == StatContext.GAMES || type == StatContext.ALL)
        {
            keys.add(StatKeys.PLAYER_GAME_STATS);
        }
        if (type == StatContext.SEASON_SUMMARY || type == StatContext.SUMMARIES || type == StatContext.ALL)
        {
            keys.add(StatKeys.PLAYER_SEASON_STAT_SUMMARIES);
        }

        return keys;
    }

    @Override
    public Class<? extends ParticipantStats> getPlayerStatClass()
    {
        return mPlayerStatClass;
    }

    @Override
    public Class<? extends ParticipantStatsSummary> getPlayerStatSummaryClass()
    {
        return mPlayerStatSummaryClass;
    }

}
