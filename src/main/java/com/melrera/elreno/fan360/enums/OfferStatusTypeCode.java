package com.melrera.elreno.fan360.enums;

/**
 * Status of an Offer: AVAILABLE until the fan gets it; ORDERED and REDEEMED count as purchased.
 */
public enum OfferStatusTypeCode
{
    AVAILABLE, ORDERED, REDEEMED
}
