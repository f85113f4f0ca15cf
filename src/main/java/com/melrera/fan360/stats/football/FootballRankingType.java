package com.melrera.fan360.stats.football;

/**
 * Ranking of a football team, the key of FootballTeamStatsSummary.rankings. The app reads no value,
 * so any string the service sends reads as null.
 */
public enum FootballRankingType {
}
