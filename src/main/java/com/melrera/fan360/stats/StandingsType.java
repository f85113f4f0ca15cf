package com.melrera.fan360.stats;

/**
 * Level of a team's standing, the key of the standings maps of the team stats summaries.
 */
public enum StandingsType {
    CONFERENCE, DIVISION, LEAGUE
}
