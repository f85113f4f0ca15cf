/*
 * Configures a stat manager for team data. It stores a team stat class and a summary class, and on
 * init it maps a stat context to team stat keys before delegating to the inherited init. The
 * stored classes are returned through the overridden getters.
 */
package elreno.module.stats.core.manager;

import com.melrera.fan360.ParticipantStats;
import com.melrera.fan360.ParticipantStatsSummary;
import com.melrera.fan360.StatEvent;

import java.util.ArrayList;
import java.util.List;

import elreno.module.stats.core.domain.StatContext;
import elreno.module.stats.core.domain.StatKeys;

public class TeamStatsManager extends DefaultStatManager<TeamStatsManager>
{
    public static final String TAG = "teamStatManager";

    private Class<? extends ParticipantStatsSummary> mTeamStatSummaryClass;
    private Class<? extends ParticipantStats> mTeamStatClass;

    /**
     * With this constructor the game stat class stays null, so getTeamStatClass returns null.
     */
    public TeamStatsManager(Class<? extends ParticipantStatsSummary> teamStatSummaryClass)
    {
        mTeamStatSummaryClass = teamStatSummaryClass;
    }

    public TeamStatsManager(Class<? extends ParticipantStats> teamStatClass,
                            Class<? extends ParticipantStatsSummary> teamStatSummaryClass)
    {
        mTeamStatClass = teamStatClass;
        mTeamStatSummaryClass = teamStatSummaryClass;
    }

    /**
     * A null context fails fast with IllegalArgumentException. Any other context reaches the
     * inherited init, even when it maps to no keys.
     */
    public void init(final StatEvent event, final StatContext type)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("Team stats manager requires a stat type");
        }

        final List<StatKeys> keys = resolveStatKeysForTeamType(type);
        super.init(event, keys);
    }

    @Override
    public Class<? extends ParticipantStats> getTeamStatClass()
    {
        return mTeamStatClass;
    }

    @Override
    public Class<? extends ParticipantStatsSummary> getTeamStatSummaryClass()
    {
        return mTeamStatSummaryClass;
    }

    /**
     * Keys are added in a fixed order: game summaries, game stats, season summaries. GAME_STAT
     * alone gives only team game stats, SEASON_SUMMARY alone gives only team season summaries, and
     * ALL gives all three. A value matched by none of the checks returns an empty list.
     */
    private List<StatKeys> resolveStatKeysForTeamType(final StatContext type)
    {
        List<StatKeys> keys = new ArrayList<StatKeys>();

        if (type == StatContext.GAME_SUMMARY || type == StatContext.GAMES || type == StatContext.SUMMARIES
                || type == StatContext.ALL)
        {
            keys.add(StatKeys.TEAM_GAME_STAT_SUMMARIES);
        }
        if (type == StatContext.GAME_STAT || type == StatContext.GAMES || type == StatContext.ALL)
        {
            keys.add(StatKeys.TEAM_GAME_STATS);
        }
        if (type == StatContext.SEASON_SUMMARY || type == StatContext.SUMMARIES || type == StatContext.ALL)
        {
            keys.add(StatKeys.TEAM_SEASON_STAT_SUMMARIES);
        }

        return keys;
    }
}
