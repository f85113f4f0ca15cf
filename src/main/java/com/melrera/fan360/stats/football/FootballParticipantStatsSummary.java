/*
 * Football stat summary shared by players and teams, combining one FootballOffense each for
 * passing, rushing and receiving with defense and special teams lines, overall totals, and
 * efficiency figures for third down, fourth down and red zone.
 */
package com.melrera.fan360.stats.football;

import com.melrera.fan360.ParticipantStatsSummary;

public class FootballParticipantStatsSummary extends ParticipantStatsSummary {
    /**
     * The category objects are created along with the summary, so a new summary's categories can
     * be read without null checks.
     */
    public FootballOffense passing = new FootballOffense();
    public FootballOffense rushing = new FootballOffense();
    public FootballOffense receiving = new FootballOffense();
    public FootballDefense defense = new FootballDefense();
    public FootballSpecialTeams specialTeams = new FootballSpecialTeams();
    public Integer yardsTotal = 0;
    public Double yardsAverage = 0.0;
    public Integer firstDownsTotal = 0;
    public Double firstDownsAverage = 0.0;
    public Integer penaltiesTotal = 0;
    public Double penaltiesAverage = 0.0;
    public Integer penaltyYardsTotal = 0;
    public Double penaltyYardsAverage = 0.0;

    /**
     * Third down conversion eff pct
     */
    public Double thirdDownEfficiencyPercentage = 0.0;
    /**
     * Raw third down attempted and made counts, stored next to the percentage above.
     */
    public Integer thirdDownCompletionsAttemptedTotal = 0;
    public Integer thirdDownCompletionsMadeTotal = 0;

    /**
     * The red zone and fourth down groups follow the same layout of a percentage plus attempted
     * and made counts.
     */
    public Double redZoneEfficiencyPercentage = 0.0;
    public Integer redZonesAttempted = 0;
    public Integer redZonesMade = 0;
    public Double yardsPerPlayAverage = 0.0;

    public Double fourthDownEfficiencyPercentage = 0.0;
    public Integer fourthDownCompletionsAttemptedTotal = 0;
    public Integer fourthDownCompletionsMadeTotal = 0;
}
