package com.melrera.elreno.fan360.enums;

/**
 * Kind of an EventGroup; its name is also sent as the typeKey query parameter.
 */
public enum EventGroupTypeCode
{
    SEASON
}
