package com.melrera.elreno.fan360.enums;

/**
 * Kind of an Attribute on an Event or a Venue; the schedule name and URL feed the external schedule
 * card.
 */
public enum AttributeTypeCode
{
    EXTERNAL_SCHEDULE_NAME, EXTERNAL_SCHEDULE_URL
}
