/*
 * Places a basketball stat in game time by event period, minute and second.
 */
package com.melrera.fan360;

public class BasketballParticipantStatMetadata extends ParticipantStatMetadata {

	public EventPeriod eventPeriod;
	
	public Integer minute;
	
	public Integer second;
}
