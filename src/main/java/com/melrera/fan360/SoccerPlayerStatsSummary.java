package com.melrera.fan360;

/**
 * Soccer Player Stat Summary
 */
public class SoccerPlayerStatsSummary extends SoccerParticipantStatsSummary {

    /**
     * Player ID
     */
    public String playerId;

    /**
     * Minutes Played
     */
    public Integer minutesPlayed;

}
