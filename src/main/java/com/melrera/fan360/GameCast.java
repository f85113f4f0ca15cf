/*
 * Gathers a list of game cast entries for one event.
 */
package com.melrera.fan360;

import java.util.Collections;
import java.util.List;

public class GameCast {

	public String eventId;
	
	public String id;
	
	/**
	 * Starts as an immutable empty list, so an unset cast iterates as empty.
	 */
	public List<GameCastEntry> gameCastEntries = Collections.emptyList();
}
