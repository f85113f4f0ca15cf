package com.melrera.fan360;

/**
 * A circular area: its centre as latitude and longitude strings and its radius in meters.
 */
public class GeoFence {
    public String latitude;
    public String longitude;
    public Double radius;
}
