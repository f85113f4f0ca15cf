/*
 * Play-by-play entry tagged with a soccer event type.
 */
package com.melrera.fan360;

public class SoccerPlayByPlayEntry extends PlayByPlayEntry {
    public SoccerGameCastEntryType type;
}
