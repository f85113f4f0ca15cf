/*
 * Soccer stats for one participant. Event-style stats are lists of timestamped x/y points, while
 * goalkeeping and set-piece counts are plain Integers. Every list starts as
 * Collections.emptyList(), which is immutable, so code must assign a new list rather than add to
 * the default. The Integer counts start null.
 */
package com.melrera.fan360;

import java.util.Collections;
import java.util.List;

public class SoccerParticipantStats extends ParticipantStats {
    public List<ParticipantStatMetadata> shots = Collections.emptyList();
    public List<ParticipantStatMetadata> shotsOnGoal = Collections.emptyList();
    public List<ParticipantStatMetadata> goals = Collections.emptyList();
    public List<ParticipantStatMetadata> assists = Collections.emptyList();
    public List<ParticipantStatMetadata> fouls = Collections.emptyList();
    public List<ParticipantStatMetadata> duels = Collections.emptyList();
    public List<ParticipantStatMetadata> duelsWon = Collections.emptyList();
    public List<ParticipantStatMetadata> passesCompleted = Collections.emptyList();
    public List<ParticipantStatMetadata> passesAttempted = Collections.emptyList();
    public List<ParticipantStatMetadata> yellowCards = Collections.emptyList();
    public List<ParticipantStatMetadata> redCards = Collections.emptyList();
    public List<ParticipantStatMetadata> saves = Collections.emptyList();
    public List<ParticipantStatMetadata> ownGoals = Collections.emptyList();
    public List<ParticipantStatMetadata> touches = Collections.emptyList();
    /**
     * These counts have no per-item detail and stay null until set, unlike the lists above.
     */
    public Integer unsuccessfulDistributions;
    public Integer successfulDistributions;
    public Integer goalsAllowed;
    public Integer cleanSheets;
    public Integer punches;
    public Integer catches;
    public Integer cornerKicks;
    public Integer goalsAllowedOutOfBox;
}
