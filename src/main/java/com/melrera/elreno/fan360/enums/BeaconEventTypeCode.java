package com.melrera.elreno.fan360.enums;

/**
 * Kind of a BeaconEvent. The app sends no type and reads none, so any key the service sends reads
 * as null.
 */
public enum BeaconEventTypeCode
{
}
