package com.melrera.elreno.fan360.enums;

/**
 * Kind of an Address, the key of Address.type.
 */
public enum AddressTypeCode
{
    HOME, WORK
}
