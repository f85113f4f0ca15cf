/*
 * A conference within a league, with its name stored per locale.
 */
package com.melrera.fan360;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.Map;

public class Conference {

	/**
	 * Ids default to the empty string rather than null.
	 */
	public String id = "";

	public String leagueId = "";

	@LocalizedStrings
	public Map<String, String> name;

}
