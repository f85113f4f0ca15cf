package com.melrera.fan360.stats.cricket;

/**
 * Format of a cricket game. The app reads no value, so any string the service sends reads as null.
 */
public enum CricketGameType {
}
