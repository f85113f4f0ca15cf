package com.melrera.elreno.fan360.enums;

/**
 * Kind of a Phone number.
 */
public enum PhoneTypeCode
{
    CELL, UNKNOWN
}
