/*
 * Basketball stat events for one participant, grouped by category, with each recorded occurrence
 * carrying its timing metadata.
 */
package com.melrera.fan360;

import java.util.Collections;
import java.util.List;

public class BasketballParticipantStats extends ParticipantStats {
	
	/**
	 * Every list starts as Collections.emptyList(), so callers can iterate an unset category
	 * without a null check; that list is immutable, so code must assign a new list rather than add
	 * to it.
	 */
	public List<BasketballParticipantStatMetadata> shotsMade = Collections.emptyList();
	
	public List<BasketballParticipantStatMetadata> shotsMissed = Collections.emptyList();

	public List<BasketballParticipantStatMetadata> freeThrows = Collections.emptyList();

	public List<BasketballParticipantStatMetadata> rebounds = Collections.emptyList();

	public List<BasketballParticipantStatMetadata> turnovers = Collections.emptyList();
	
	public List<BasketballParticipantStatMetadata> fouls = Collections.emptyList();

	public List<BasketballParticipantStatMetadata> violations = Collections.emptyList();

	public List<BasketballParticipantStatMetadata> jumpBalls = Collections.emptyList();
}
