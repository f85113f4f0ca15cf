package com.melrera.elreno.fan360.enums;

/**
 * Push platform of a Device, sent as a plain JSON value.
 */
public enum PushPlatformTypeCode
{
    GOOGLE
}
