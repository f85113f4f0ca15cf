package com.melrera.fan360;

/**
 * Kind of a basketball play-by-play entry. Under Jackson defaults the constant names are the
 * serialized values.
 */
public enum BasketballGameCastEntryType {
    START_PERIOD, END_PERIOD
}
