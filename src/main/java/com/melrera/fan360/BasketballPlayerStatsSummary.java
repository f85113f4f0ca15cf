/*
 * Summarised basketball figures for one player, adding participation, fouls and efficiency to the
 * shared summary.
 */
package com.melrera.fan360;

public class BasketballPlayerStatsSummary extends BasketballParticipantStatsSummary {
	
	public String playerId;
	
	/**
	 * A primitive boolean, so it defaults to false, unlike the boxed fields.
	 */
	public boolean active;
	
	public Integer gamesStarted;
	
	public Double minutesPlayed;
	
	public Integer foulsTotal;
	
	public Double foulsAverage;
	
	public Integer doubleDoubleTotal;
	
	public Integer tripleDoubleTotal;
	
	public Double efficiencyRating;

	public String teamId;
}
