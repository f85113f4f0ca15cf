package com.melrera.elreno.fan360.enums;

/**
 * First view of the event list, named by the DEFAULT_VIEW config value. Not JSON: it is read with
 * valueOf.
 */
public enum EventDefaultViewType
{
    CALENDAR, LIST
}
