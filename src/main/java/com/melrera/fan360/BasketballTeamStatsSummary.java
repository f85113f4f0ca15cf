/*
 * Summarised basketball figures for one team, adding record, standings, rankings, conference
 * results and seeds.
 */
package com.melrera.fan360;

import com.melrera.fan360.stats.StandingsType;

import java.util.Map;

public class BasketballTeamStatsSummary extends BasketballParticipantStatsSummary {
	
	public String teamId;
	
	public Integer points;

	public Integer wins;
	
	public Integer losses;

	/**
	 * Keyed by enum, so each standings or ranking kind maps to at most one position.
	 */
	public Map<StandingsType, Integer> standings;

	public Map<NCAABasketballRankingType, Integer> rankings;

	public Integer confWins;
	
	public Integer confLosses;

	public Integer confWinPct;

	public Map<String, Integer> seeds;

	public Integer teamFoulsAverage;
}
