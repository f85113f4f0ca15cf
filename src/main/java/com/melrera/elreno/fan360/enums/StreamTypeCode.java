package com.melrera.elreno.fan360.enums;

/**
 * Kind of a broadcast Stream; AUDIO streams are played by the radio.
 */
public enum StreamTypeCode
{
    AUDIO
}
