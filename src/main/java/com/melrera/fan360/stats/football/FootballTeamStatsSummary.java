/*
 * Team-level football summary adding win-loss records, possession time, and standings and rankings
 * maps keyed by enum types; unlike the inherited stats, these fields start as null.
 */
package com.melrera.fan360.stats.football;

import com.melrera.fan360.stats.StandingsType;

import java.util.Map;

public class FootballTeamStatsSummary extends FootballParticipantStatsSummary {
    public Map<StandingsType, Integer> standings;
    public Integer wins;
    public Integer losses;
    public Integer conferenceWins;
    public Integer conferenceLosses;
    public Double conferenceWinPercentage;
    public Integer possessionTime;
    public Map<FootballRankingType, Integer> rankings;
}
