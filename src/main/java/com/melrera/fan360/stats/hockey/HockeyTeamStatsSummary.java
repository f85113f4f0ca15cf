/*
 * Hockey team summary holding streak text, home and away strings, ranks, record and goals; the
 * String fields are initialized, but the Integer counts and ranks start null.
 */
package com.melrera.fan360.stats.hockey;

public class HockeyTeamStatsSummary extends HockeyParticipantStatsSummary {
    public String streak = "";
    public String lastTem = "";
    public String home = "";
    public String away = "";

    public Integer nhlRank;
    public Integer confRank;
    public Integer divRank;
    public Integer wildCardRank;

    public Integer wins;
    public Integer losses;
    public Integer overTimeLosses;
    public Integer points;
    public Integer goalsScored;
    public Integer goalsAgainst;
}
