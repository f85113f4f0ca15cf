package com.melrera.elreno.fan360.enums;

/**
 * Unit of a Measurement; MeasurementsUtil only handles METERS.
 */
public enum MeasurementUnitTypeCode
{
    METERS
}
