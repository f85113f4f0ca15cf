package com.melrera.fan360;

/**
 * Status of a Player, parcelled with writeValue. The app reads no value, so any string the service
 * sends reads as null.
 */
public enum PlayerStatus {
}
