/*
 * Pairs a beacon identity string, empty by default, with an event type term whose key is a
 * BeaconEventTypeCode.
 */
package com.melrera.elreno.fan360.beacon;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.BeaconEventTypeCode;

public class BeaconEvent {
    public String beaconIdentity = "";
    @ReferenceTypeCode
    public ReferenceTerm<BeaconEventTypeCode> eventType;
}
