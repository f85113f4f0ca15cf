package com.melrera.elreno.fan360.enums;

/**
 * Kind of entity a ConfigValue belongs to. The app reads none, so any key the service sends reads
 * as null.
 */
public enum ConfigParentEntityTypeCode
{
}
