/*
 * Optional filters for a query, covering paging, image sizing, date range, org, fan, device and
 * seat. Every field is a reference type and so starts null.
 */
package com.melrera.fan360;

import java.util.Date;

public class SearchParameters {
    public SeasonType seasonType;
    public String sourceId;
    /**
     * from and to bound a date range.
     */
    public Date from;
    public Date to;
    public Integer offset;
    public Integer maxImageWidth;
    public Integer maxImageHeight;
    public Integer limit;
    public Boolean includeDrafts;
    public Boolean liveStatsEvent;
    /**
     * Buyer and assignee are separate fan ids, alongside fanId.
     */
    public String buyerFanId;
    public String assigneeFanId;
    public String imageCroppingStrategy;
    public String eventId;
    public String fanId;
    public String conferenceId;
    public String connectedTo;
    public String teamId;
    public String leagueId;
    public String divisionId;
    public String venueId;
    public String level;
    public String brandId;
    public String userName;
    public String email;
    public StatType statType;
    public String deviceRegistrationId;
    public String clientId;
    public String field;
    public String section;
    public String seat;
    public String row;
}
