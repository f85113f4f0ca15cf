/*
 * Summarised basketball figures for a participant, mostly paired as an Integer total and a Double
 * average per category, plus shooting percentages and an assist-to-turnover ratio.
 */
package com.melrera.fan360;

public class BasketballParticipantStatsSummary extends ParticipantStatsSummary {
	
	/**
	 * Every field is boxed, so null can mark a figure that was never set, which stays distinct
	 * from a real zero.
	 */
	public Integer pointsTotal;
	
	public Double pointsAverage;
	
	public Integer fieldGoalsMadeTotal;
	
	public Double fieldGoalsMadeAverage;
	
	public Integer fieldGoalsAttemptedTotal;
	
	public Double fieldGoalsAttemptedAverage;

	public Integer threePointsMadeTotal;
	
	public Double threePointsMadeAverage;
	
	public Integer threePointsAttemptedTotal;
	
	public Double threePointsAttemptedAverage;
	
	public Integer freeThrowsMadeTotal;
	
	public Double freeThrowsMadeAverage;
	
	public Integer freeThrowsAttemptedTotal;
	
	public Double freeThrowsAttemptedAverage;
	
	public Integer assistsTotal;
	
	public Double assistsAverage;

	public Integer reboundsTotal;
	
	public Double reboundsAverage;

	public Integer offensiveReboundsTotal;
	
	public Double offensiveReboundAverage;

	public Integer defensiveReboundsTotal;
	
	public Double defensiveReboundAverage;

	public Integer turnoversTotal;
	
	public Double turnoversAverage;
	
	public Double freeThrowPercentage;
	
	public Double fieldGoalPercentage;
	
	public Double threePointPercentage;
	
	public Double assistTurnoverRatio;

	public Integer blocksTotal;
	
	public Double blocksAverage;

	public Integer stealsTotal;
	
	public Double stealsAverage;
	
	/**
	 * This field, pointsInPaintTotal and teamFouls are the only totals with no matching average
	 * field here.
	 */
	public Integer fastbreakPointsTotal;

	public Integer pointsInPaintTotal;

	public Integer teamFouls;
}
