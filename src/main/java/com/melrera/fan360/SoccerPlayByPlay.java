/*
 * Soccer play-by-play whose entries default to an immutable empty list.
 */
package com.melrera.fan360;

import java.util.Collections;
import java.util.List;

public class SoccerPlayByPlay extends PlayByPlay {
    public List<SoccerPlayByPlayEntry> entries = Collections.emptyList();
}
