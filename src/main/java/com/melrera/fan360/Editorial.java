/*
 * Editorial text of a given type about a player or team.
 */
package com.melrera.fan360;

public class Editorial {
	
	public EditorialType type;

	public String playerId;
	
	public String text;
	
	public String teamId;
}
