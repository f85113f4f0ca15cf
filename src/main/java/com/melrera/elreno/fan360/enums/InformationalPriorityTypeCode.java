package com.melrera.elreno.fan360.enums;

/**
 * Priority of an InformationalMessage. The app reads none, so any key the service sends reads as
 * null.
 */
public enum InformationalPriorityTypeCode
{
}
