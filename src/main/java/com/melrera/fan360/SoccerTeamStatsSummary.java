package com.melrera.fan360;

import java.util.Collections;
import java.util.List;

/**
 * Team-level soccer summary. form starts as an empty list, so readers can iterate it without a
 * null check unless something assigns null.
 */
public class SoccerTeamStatsSummary extends SoccerParticipantStatsSummary {

    /**
     * the standing of the team in its division
     */
    public Integer standing;

    /**
     * list of form results for a given soccer team
     */
    public List<FormEntry> form = Collections.emptyList();

    /**
     * the number of points the soccer team currently has in its division.
     */
    public Integer points;

    /**
     * The number of wins the team has this season.
     */
    public Integer wins;

    /**
     * The number of losses the team has this season.
     */
    public Integer losses;

    /**
     * The number of draws this team has this season.
     */
    public Integer draws;

    /**
     * the id for the team
     */
    public String teamId;

}
