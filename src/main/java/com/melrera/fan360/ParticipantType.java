package com.melrera.fan360;

/**
 * Kind of a stat event Participant; for TEAM the detailId is the team id.
 */
public enum ParticipantType {
    TEAM
}
