package elreno.module.stats.core.domain;

/**
 * Kind of point drawn on a stats map, such as a shot chart.
 */
public enum StatsMapType {
    SHOTS_MADE,
    SHOTS_MISSED
}
