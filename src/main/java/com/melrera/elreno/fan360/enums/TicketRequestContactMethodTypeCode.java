package com.melrera.elreno.fan360.enums;

/**
 * How a fan who requested tickets wants to be contacted.
 */
public enum TicketRequestContactMethodTypeCode
{
    EMAIL, PHONE, BOTH
}
