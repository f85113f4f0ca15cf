/*
 * One team's side of a result. The goal lists default to immutable empty lists instead of null, so
 * replace them rather than adding to them.
 */
package com.melrera.fan360;

import java.util.Collections;
import java.util.List;

public class PregameTeamResult {
    public String teamId;
    public String assetId;
    public Integer score;
    public List<PregameGoal> goals = Collections.emptyList();
    public List<PregameGoal> ownGoals = Collections.emptyList();
}
