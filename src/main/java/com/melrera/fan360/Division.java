/*
 * A division within a conference, with its name stored per locale.
 */
package com.melrera.fan360;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.Map;

public class Division {

	/**
	 * Ids default to the empty string rather than null.
	 */
	public String id = "";

	public String conferenceId = "";

	@LocalizedStrings
	public Map<String, String> name;

}
