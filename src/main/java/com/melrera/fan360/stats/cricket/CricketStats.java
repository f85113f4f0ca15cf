/*
 * Team status carrying cricket figures, one innings stats record per innings period key.
 */
package com.melrera.fan360.stats.cricket;

import com.melrera.fan360.TeamStatus;

import java.util.Map;

public class CricketStats extends TeamStatus {
    public Map<CricketEventPeriod, CricketInningsStats> stats;
}
