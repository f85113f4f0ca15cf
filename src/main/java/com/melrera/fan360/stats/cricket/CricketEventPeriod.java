package com.melrera.fan360.stats.cricket;

/**
 * Innings of a cricket game, the key of CricketStats.stats. The app reads no value, so any string
 * the service sends reads as null.
 */
public enum CricketEventPeriod {
}
