package com.melrera.fan360;

/**
 * Stats position of a PlayerPosition, parcelled with writeValue. The app reads no value, so any
 * string the service sends reads as null.
 */
public enum PlayerStatsPosition {
}
