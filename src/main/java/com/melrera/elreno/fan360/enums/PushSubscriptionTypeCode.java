package com.melrera.elreno.fan360.enums;

/**
 * Push topic keys; PushSettingsDialog compares toString() with Subscription.name.key.
 */
public enum PushSubscriptionTypeCode
{
    STARTING_LINEUP, START_OF_EVENT, END_OF_PERIOD, END_OF_GAME, SCORING_PLAYS, COMMUNICATION
}
