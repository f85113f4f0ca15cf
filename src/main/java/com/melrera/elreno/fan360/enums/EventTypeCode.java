/*
 * Three event type codes, declared in alphabetical order.
 */
package com.melrera.elreno.fan360.enums;

public enum EventTypeCode
{
    CONCERT, OTHER, SPORTING
}
