package com.melrera.elreno.fan360.enums;

/**
 * Kind of an Email address.
 */
public enum EmailTypeCode
{
    PERSONAL, UNKNOWN
}
