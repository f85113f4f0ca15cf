package com.melrera.elreno.fan360.enums;

/**
 * Subscription of an OptIn. The app reads none, so any key the service sends reads as null.
 */
public enum OptInSubscriptionTypeCode
{
}
