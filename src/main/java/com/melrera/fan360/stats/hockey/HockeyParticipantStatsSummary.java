/*
 * Hockey participant summary with no fields beyond the shared participant summary.
 */
package com.melrera.fan360.stats.hockey;

import com.melrera.fan360.ParticipantStatsSummary;

public class HockeyParticipantStatsSummary extends ParticipantStatsSummary {
}
