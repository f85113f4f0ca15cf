package com.melrera.elreno.fan360.enums;

/**
 * Kind of a Username.
 */
public enum UsernameTypeCode
{
    EMAIL
}
