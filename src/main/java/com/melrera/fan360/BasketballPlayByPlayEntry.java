/*
 * One basketball play-by-play entry with its type, team, ordering and second.
 */
package com.melrera.fan360;

public class BasketballPlayByPlayEntry extends PlayByPlayEntry {
	
	public BasketballGameCastEntryType type;
	
	public String teamId;

	public Integer eventOrder;
	
	public String second;
}
