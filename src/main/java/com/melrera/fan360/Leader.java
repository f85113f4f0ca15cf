/*
 * Field-only holder pairing event and org ids with a season and a stat type.
 */
package com.melrera.fan360;

public class Leader {
    public String eventId;
    public String conferenceId;
    public String divisionId;
    public String leagueId;
    public String seasonYear;
    public SeasonType seasonType;
    public StatType statType;
}
