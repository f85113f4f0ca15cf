/*
 * Football play-by-play with all entries plus the scoring plays; each list starts as an immutable
 * empty list that must be replaced, not appended to.
 */
package com.melrera.fan360.stats.football;

import com.melrera.fan360.PlayByPlay;

import java.util.Collections;
import java.util.List;

public class FootballPlayByPlay extends PlayByPlay {
    public List<FootballPlayByPlayEntry> entries = Collections.emptyList();
    public List<FootballPlayByPlayEntry> scoringPlays = Collections.emptyList();
}
