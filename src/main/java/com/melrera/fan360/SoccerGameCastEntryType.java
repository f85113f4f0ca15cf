/*
 * Kinds of soccer play-by-play events, from goals and cards to period and delay markers.
 */
package com.melrera.fan360;

public enum SoccerGameCastEntryType {
    GOAL, YELLOW_CARD, RED_CARD, SUBSTITUTION, SECOND_YELLOW_CARD, OWN_GOAL, FREE_KICK_LOST,
    FREE_KICK_WON, CORNER, OFFSIDE, ATTEMPT_MISS, ATTEMPT_SAVED, ATTEMPT_BLOCKED,
    END_PERIOD, START_PERIOD, START_DELAY, END_DELAY, LINEUP_ANNOUNCED
}
