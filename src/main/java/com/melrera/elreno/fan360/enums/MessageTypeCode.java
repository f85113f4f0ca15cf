/*
 * Six message type codes, with COMMUNICATION declared last.
 */
package com.melrera.elreno.fan360.enums;

public enum MessageTypeCode
{
    START_OF_EVENT,
    END_OF_PERIOD,
    END_OF_GAME,
    SCORING_PLAYS,
    STATS_EVENTS,
    COMMUNICATION
}
