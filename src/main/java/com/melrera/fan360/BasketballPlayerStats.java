/*
 * Basketball stat events tied to one player by id.
 */
package com.melrera.fan360;

public class BasketballPlayerStats extends BasketballParticipantStats {
	
	public String playerId;
}
