package com.melrera.fan360;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.Map;

public class BasketballLeader extends Leader {
	
	/**
	 * The leading player.
	 */
	public Player player;

	/**
	 * The id of the team.
	 */
	public String teamId;
	
	/**
	 * The value of the leader performance stat.
	 */
	public Double value;

	/**
	 * The team name.
	 */
	@LocalizedStrings
	public Map<String, String> teamName;
	
	/**
	 * The team short name.
	 */
	@LocalizedStrings
	public Map<String, String> teamShortName;
	
	/**
	 * The team abbreviation.
	 */
	@LocalizedStrings
	public Map<String, String> teamAbbreviation;
}
