/*
 * Two opt-in channel codes: EMAIL and NOTIFICATIONS.
 */
package com.melrera.elreno.fan360.enums;

public enum OptInChannelTypeCode
{
    EMAIL,
    NOTIFICATIONS
}
