package elreno.module.stats.core.domain;

/**
 * Which stats a team or player stats manager loads: a single set (game summaries, game stats or
 * season summaries) or a group of them. GAMES is both game sets, SUMMARIES both summary sets and
 * ALL every set.
 */
public enum StatContext {
    GAME_SUMMARY,
    GAME_STAT,
    SEASON_SUMMARY,
    GAMES,
    SUMMARIES,
    ALL
}
