/*
 * Adds the football situation to the shared game stats: the down, the yards to go and the ball
 * spot.
 */
package com.melrera.fan360.stats.football;

import com.melrera.fan360.GameStats;

public class FootballGameStats extends GameStats {
    public Integer yardsRemaining;
    public Integer down;
    public BallPosition ballPosition;
}
