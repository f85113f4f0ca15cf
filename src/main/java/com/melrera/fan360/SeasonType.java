package com.melrera.fan360;

/**
 * Part of the season a stat covers. The app reads no value, so any string the service sends reads
 * as null.
 */
public enum SeasonType {
}
