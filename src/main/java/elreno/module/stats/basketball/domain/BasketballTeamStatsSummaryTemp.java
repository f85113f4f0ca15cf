package elreno.module.stats.basketball.domain;

import com.melrera.fan360.BasketballTeamStatsSummary;

/**
 * Team stats summary of the standings screens: BasketballTeamStatsSummary plus the standing
 * fields. clinches and eliminated are 1 when the team has clinched or is eliminated; lastTen is
 * the record of the last ten games as sent by the server.
 */
public class BasketballTeamStatsSummaryTemp extends BasketballTeamStatsSummary {
    public String lastTen;

    public Integer conferenceSeed;

    public Integer clinches;

    public Integer eliminated;
}
