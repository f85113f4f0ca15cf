/*
 * Plain record of one team's score line for a single innings.
 */
package com.melrera.fan360.stats.cricket;

public class CricketInningsStats {
    public Integer runs;
    public Integer wickets;
    public Double overs;
    public Double currentRunRate;
    public boolean isBattingInnings;
}
