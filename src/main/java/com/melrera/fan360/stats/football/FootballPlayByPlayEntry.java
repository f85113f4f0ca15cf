/*
 * One football play-by-play entry, adding clock, down, distance, team, play kind and ball spot to
 * the shared entry.
 */
package com.melrera.fan360.stats.football;

import com.melrera.fan360.PlayByPlayEntry;

public class FootballPlayByPlayEntry extends PlayByPlayEntry {
    public Integer eventOrder;
    public Integer second;
    public Integer down;
    public Integer yardsRemaining;
    public String teamId;
    public FootballGameCastEntryType footballGameCastEntryType;
    public BallPosition ballPosition;

    /**
     * Starting with a string literal makes every + concatenate, so down and eventOrder are not
     * summed; e.g. 1, 12, PASS, 30, "t", 10 gives "112PASS30t10", and null fields appear as
     * "null".
     */
    public String getId() {
        // generic id built from the entry's fields
        return "" + down + eventOrder + footballGameCastEntryType + second + teamId + yardsRemaining;
    }
}
