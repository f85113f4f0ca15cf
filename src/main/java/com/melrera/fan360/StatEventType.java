package com.melrera.fan360;

/**
 * Kind of a StatEvent; StatEvent parcels it through writeValue and readValue.
 */
public enum StatEventType {
    SPORTING
}
