/*
 * Enumerates the two account connection token provider codes.
 */
package com.melrera.elreno.fan360.enums;

public enum AccountConnectionTokenProviderTypeCode
{
    FACEBOOK, TWITTER
}
