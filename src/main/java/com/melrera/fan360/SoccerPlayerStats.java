/*
 * Soccer stats for one player, adding player id and minutes played.
 */
package com.melrera.fan360;

public class SoccerPlayerStats extends SoccerParticipantStats {
    public String playerId;
    public Integer minutesPlayed;
}
