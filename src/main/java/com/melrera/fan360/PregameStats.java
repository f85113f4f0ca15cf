/*
 * Pregame data for an event: both team ids, previous meetings and editorials.
 */
package com.melrera.fan360;

import java.util.List;

public class PregameStats {
    public String id;
    public String eventId;
    public String awayTeamId;
    public String homeTeamId;
    public List<PregameResult> previousMeetings;
    public List<Editorial> editorials;
}
