package com.melrera.elreno.fan360.enums;

/**
 * Status of an Order. The app reads none, so any key the service sends reads as null.
 */
public enum OrderStatusTypeCode
{
}
