package com.melrera.fan360;

/**
 * Stats of one participant in one game; the default stat class, with the sport-specific stats in
 * its subclasses.
 */
public class ParticipantStats extends BaseParticipantStat {
}
