/*
 * Basketball stat events tied to one team by id.
 */
package com.melrera.fan360;

public class BasketballTeamStats extends BasketballParticipantStats {
	
	public String teamId;
}
