package com.melrera.elreno.fan360.enums;

/**
 * Kind of an EventParticipant. The app reads none, so any key the service sends reads as null.
 */
public enum EventParticipantTypeCode
{
}
