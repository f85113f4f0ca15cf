/*
 * Five communication status codes, declared in alphabetical order.
 */
package com.melrera.elreno.fan360.enums;

public enum CustomerCommunicationStatusTypeCode
{
    DISMISSED, READ, SAVED, SUBMITTED, UNREAD
}
