/*
 * Abstract base that adds season, games played and team to the inherited stat fields.
 */
package com.melrera.fan360;

public abstract class ParticipantStatsSummary extends BaseParticipantStat {
    public String season;
    public Integer gamesPlayed;
    public Team team;
}
