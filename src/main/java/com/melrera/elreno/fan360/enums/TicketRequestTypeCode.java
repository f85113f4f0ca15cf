package com.melrera.elreno.fan360.enums;

/**
 * Kind of a TicketRequest: tickets for a single game or for the season.
 */
public enum TicketRequestTypeCode
{
    SINGLE, SEASON
}
