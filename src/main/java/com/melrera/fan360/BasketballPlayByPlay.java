/*
 * Basketball play-by-play feed holding its ordered list of entries.
 */
package com.melrera.fan360;

import java.util.Collections;
import java.util.List;

public class BasketballPlayByPlay extends PlayByPlay {
	
	/**
	 * Starts as an immutable empty list, so an unset feed iterates as empty.
	 */
	public List<BasketballPlayByPlayEntry> entries = Collections.emptyList();
}
