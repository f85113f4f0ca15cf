/*
 * Numeric value, possibly null, paired with a unit term whose key is a MeasurementUnitTypeCode.
 */
package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.enums.MeasurementUnitTypeCode;

public class Measurement {
    public Double value;
    @ReferenceTypeCode
    public ReferenceTerm<MeasurementUnitTypeCode> unitKey;
}
