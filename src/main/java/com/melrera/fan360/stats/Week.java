/*
 * Plain data record for one numbered league season week, bounded by start and end dates.
 */
package com.melrera.fan360.stats;

import java.util.Date;

public class Week {
    public String id;
    public Date startDate;
    public Date endDate;
    public Integer week;
    public String season;
    public String leagueId;
}
