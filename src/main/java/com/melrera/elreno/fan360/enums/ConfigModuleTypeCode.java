package com.melrera.elreno.fan360.enums;

/**
 * Identifier of a ConfigModule. The app reads no module identifier, so any key the service sends
 * reads as null.
 */
public enum ConfigModuleTypeCode
{
}
