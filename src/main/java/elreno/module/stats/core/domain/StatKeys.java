package elreno.module.stats.core.domain;

/**
 * Keys of the stat sets a DefaultStatManager can load and store.
 */
public enum StatKeys {
    TEAMS,
    TEAM_IDS,
    TEAM_FULLS,
    TEAM_GAME_STAT_SUMMARIES,
    TEAM_GAME_STATS,
    TEAM_SEASON_STAT_SUMMARIES,
    PLAYER_GAME_STAT_SUMMARIES,
    PLAYER_GAME_STATS,
    PLAYER_SEASON_STAT_SUMMARIES,
    GAME_STATS,
    PLAY_BY_PLAY,
    GAMECAST
}
