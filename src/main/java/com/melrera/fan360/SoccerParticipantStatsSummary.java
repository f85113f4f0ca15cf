/*
 * Season summary of soccer stats in which every stat is a single nullable Integer total. It
 * mirrors the lists of SoccerParticipantStats and adds starts and offsides.
 */
package com.melrera.fan360;

public class SoccerParticipantStatsSummary extends ParticipantStatsSummary {
    /**
     * starts here and offsides below have no counterpart in SoccerParticipantStats.
     */
    public Integer starts;
    public Integer shots;
    public Integer shotsOnGoal;
    public Integer goals;
    public Integer assists;
    public Integer fouls;
    public Integer duels;
    public Integer duelsWon;
    public Integer passesCompleted;
    public Integer passesAttempted;
    public Integer yellowCards;
    public Integer redCards;
    public Integer saves;
    public Integer ownGoals;
    public Integer touches;
    public Integer offsides;
    public Integer unsuccessfulDistributions;
    public Integer successfulDistributions;
    public Integer goalsAllowed;
    public Integer cleanSheets;
    public Integer punches;
    public Integer catches;
    public Integer cornerKicks;
    public Integer goalsAllowedOutOfBox;
}
