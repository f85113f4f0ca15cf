package com.melrera.elreno.fan360.enums;

/**
 * Where an informational message may be shown: only in the venue or only outside it.
 */
public enum CommDeliveryScopeTypeCode
{
    IN_VENUE, OUT_OF_VENUE
}
