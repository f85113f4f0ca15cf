/*
 * Kicking and return stat line for a football participant, with Integer totals for field goals,
 * kick returns and punting, then Double averages, all initialized to zero.
 */
package com.melrera.fan360.stats.football;

public class FootballSpecialTeams {
    public Integer fieldGoalsAttemptedTotal = 0;
    public Integer fieldGoalsMadeTotal = 0;
    public Integer longestFieldGoalTotal = 0;
    public Integer fieldGoalsBlockedTotal = 0;

    public Integer kickReturnTouchDownsTotal = 0;
    public Integer kickReturnYardsTotal = 0;
    public Integer kickReturnsTotal = 0;

    public Integer puntInside20Total = 0;
    public Integer puntReturnTouchDownsTotal = 0;
    public Integer puntReturnYardsTotal = 0;
    public Integer puntReturnsTotal = 0;
    public Integer puntsTotal = 0;
    public Integer puntYardsTotal = 0;

    /**
     * Averages are stored values and are not computed from the totals in this class.
     */
    public Double fieldGoalsMadeAverage = 0.0;
    public Double averageKickReturnTotal = 0.0;
    public Double averagePuntTotal = 0.0;
    public Double averagePuntReturnTotal = 0.0;
    public Double puntInside20Average = 0.0;
}
