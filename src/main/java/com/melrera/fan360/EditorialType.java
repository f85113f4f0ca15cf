package com.melrera.fan360;

/**
 * Kind of an Editorial. The app reads no value, so any string the service sends reads as null.
 */
public enum EditorialType {
}
