package com.melrera.fan360;

/**
 * Kind of a BasketballShot. The app reads no value, so any string the service sends reads as null.
 */
public enum BasketballShotType {
}
