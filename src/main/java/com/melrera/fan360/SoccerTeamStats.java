package com.melrera.fan360;

/**
 * contains stat data for a soccer team
 */
public class SoccerTeamStats extends SoccerParticipantStats {

    /**
     * Team ID
     */
    public String teamId;

}
