/*
 * Defensive stat line for a football participant, made of running totals followed by averages;
 * every field is initialized to zero, so a freshly built object reads as all zeros rather than
 * null.
 */
package com.melrera.fan360.stats.football;

public class FootballDefense {
    public Integer assistedTacklesTotal = 0;
    public Integer combinedTacklesTotal = 0;
    public Integer forcedFumblesTotal = 0;
    public Integer fumblesRecoveredTotal = 0;
    public Integer interceptionsTotal = 0;
    public Integer interceptionYardsTotal = 0;
    public Integer passesDefendedTotal = 0;
    public Integer quarterbackHitsTotal = 0;
    /**
     * Sacks and sack yards are Double totals, unlike the other Integer totals, so fractional
     * values can be stored.
     */
    public Double sacksTotal = 0.0;
    public Double sackYardsTotal = 0.0;
    public Integer tacklesTotal = 0;

    /**
     * Averages are stored separately and are not derived from the totals inside this class.
     */
    public Double assistedTacklesAverage = 0.0;
    public Double combinedTacklesAverage = 0.0;
    public Double forcedFumblesAverage = 0.0;
    public Double fumblesRecoveredAverage = 0.0;
    public Double interceptionsAverage = 0.0;
    public Double interceptionYardsAverage = 0.0;
    public Double passesDefendedAverage = 0.0;
    public Double quarterbackHitsAverage = 0.0;
    public Double sacksAverage = 0.0;
    public Double tacklesAverage = 0.0;
}
