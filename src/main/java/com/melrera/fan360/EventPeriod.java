package com.melrera.fan360;

/**
 * Period of a game. Entries are sorted with compareTo, so the constants are declared in
 * chronological order; quarters and halves belong to different sports.
 */
public enum EventPeriod {
    PRE_GAME, FIRST_QUARTER, SECOND_QUARTER, THIRD_QUARTER, FOURTH_QUARTER, FIRST_HALF, SECOND_HALF,
    OVERTIME, OT1, OT2, OT3, OT4, OT5, OT6, OT7, OT8, OT9, OT10
}
