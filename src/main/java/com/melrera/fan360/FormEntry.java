/*
 * Goals scored and conceded for one form entry.
 */
package com.melrera.fan360;

public class FormEntry {
	
	public Integer goalsFor;
	
	public Integer goalsAgainst;
}
