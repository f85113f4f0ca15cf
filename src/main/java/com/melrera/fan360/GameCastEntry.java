/*
 * A soccer game cast entry recording what happened, when, and which team and players were
 * involved.
 */
package com.melrera.fan360;

import com.melrera.elreno.fan360.domain.CloneableObject;

public class GameCastEntry extends CloneableObject<GameCastEntry> {
	
	public SoccerGameCastEntryType type;
		
	public EventPeriod period;
	
	public String minute;

	public String teamId;

	public String playerOneName;
	
	public String playerTwoName;
}
