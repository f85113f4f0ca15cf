/*
 * One offensive stat line, used three times in FootballParticipantStatsSummary, for passing,
 * rushing and receiving, so its field set covers all three categories.
 */
package com.melrera.fan360.stats.football;

public class FootballOffense {
    
    /**
     * Integer totals start at 0 and Double values at 0.0, so a new object reads as zero stats
     * rather than null; average, averageYardsTotal and completionsPercentage are Doubles placed
     * among the totals.
     */
    public Integer attemptsTotal = 0;
    public Double average = 0.0;
    public Double averageYardsTotal = 0.0;
    public Integer completionsAttemptedTotal = 0;
    public Integer completionsMadeTotal = 0;
    public Double completionsPercentage = 0.0;
    public Integer firstDownsTotal = 0;
    public Integer interceptionsTotal = 0;
    public Integer longest = 0;
    public Integer receptionsMadeTotal = 0;
    public Integer touchDownsTotal = 0;
    public Integer yardsAfterCompletionTotal = 0;
    public Integer yardsTotal = 0;
    public Integer yards10PlusTotal = 0;
    public Integer yards20PlusTotal = 0;
    public Integer yards30PlusTotal = 0;

    /**
     * Averages matching most of the totals above, all Double values starting at 0.0.
     */
    public Double attemptsAverage = 0.0;
    public Double completionsAttemptedAverage = 0.0;
    public Double completionsMadeAverage = 0.0;
    public Double completionsPercentageAverage = 0.0;
    public Double firstDownsAverage = 0.0;
    public Double penaltyYardsAverage = 0.0;
    public Double touchDownsAverage = 0.0;
    public Double yardsAverage = 0.0;
    public Double yards10PlusAverage = 0.0;
    public Double yards20PlusAverage = 0.0;
    public Double yards30PlusAverage = 0.0;
}
