/*
 * Abstract base for stat records of one participant in an event, with shared identifiers and a
 * season type.
 */
package com.melrera.fan360;

public abstract class BaseParticipantStat {
	
	public String id;
		
	public String eventId;
	
	public String teamId;
	
	public String playerId;
	
	public SeasonType seasonType;
}
