package com.melrera.fan360;

/**
 * Represents a basketball shot play-by-play entry.
 * 
 */
public class BasketballShot extends BasketballPlayByPlayEntry {
	
	/**
	 * isMade is a primitive and defaults to false; points is boxed and may be null.
	 */
	public BasketballShotType shotType;

	public boolean isMade;
	
	public Integer points;
}
