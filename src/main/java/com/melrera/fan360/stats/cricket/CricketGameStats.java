/*
 * Extends the shared game stats with cricket match state: which teams bat and bowl, the toss
 * result and decision, each side's per-innings figures, and the innings in play.
 */
package com.melrera.fan360.stats.cricket;

import com.melrera.fan360.GameStats;

public class CricketGameStats extends GameStats {
    public String battingTeamId;
    public String bowlingTeamId;
    public CricketGameType gameType;
    public String toss;
    public String tossDecision;
    public CricketStats homeTeamStatus;
    public CricketStats awayTeamStatus;
    public CricketEventPeriod currentInnings;
}
