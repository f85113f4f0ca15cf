/*
 * Opt-in values as TRUE and FALSE constants, not a boolean.
 */
package com.melrera.elreno.fan360.enums;

public enum OptInValueTypeCode
{
    TRUE, FALSE
}
