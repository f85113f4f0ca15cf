/*
 * Locates the football on the field as a yard line plus a side.
 */
package com.melrera.fan360.stats.football;

public class BallPosition {
    public Integer yardLine;
    public String side;
}
