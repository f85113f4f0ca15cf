package com.melrera.fan360;

/**
 * Kind of a basketball play-by-play entry: a play, or the start or end of a period. Under Jackson
 * defaults the constant names are the serialized values.
 */
public enum BasketballGameCastEntryType {
    JUMP_BALL, SHOT_MADE, SHOT_MISSED, FREE_THROW_MADE, FREE_THROW_MISSED, REBOUND, ASSIST, BLOCK,
    STEAL, TURNOVER, FOUL, TIMEOUT, SUBSTITUTION, START_PERIOD, END_PERIOD
}
