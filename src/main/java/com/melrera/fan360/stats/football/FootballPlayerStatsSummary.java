/*
 * Player-level football summary that adds nothing to the shared participant fields.
 */
package com.melrera.fan360.stats.football;

public class FootballPlayerStatsSummary extends FootballParticipantStatsSummary {
}
