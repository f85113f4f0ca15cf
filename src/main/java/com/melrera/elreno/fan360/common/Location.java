/*
 * Geographic point with optional latitude and longitude, plus altitude and radius measurements.
 */
package com.melrera.elreno.fan360.common;

public class Location {
    public String id;
    public Double latitude;
    public Double longitude;
    public Measurement altitude;
    public Measurement radius;
}
