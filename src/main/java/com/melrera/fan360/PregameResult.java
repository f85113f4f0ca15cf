/*
 * One past result: a date plus the home and away team results.
 */
package com.melrera.fan360;

import java.util.Date;

public class PregameResult {
    public Date date;
    public PregameTeamResult homeTeamResult;
    public PregameTeamResult awayTeamResult;
}
