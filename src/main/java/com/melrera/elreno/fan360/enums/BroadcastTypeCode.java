package com.melrera.elreno.fan360.enums;

/**
 * Kind of a Broadcast; WEB broadcasts carry the radio streams.
 */
public enum BroadcastTypeCode
{
    WEB
}
