package com.melrera.elreno.fan360.enums;

/**
 * Status of an Offer; ORDERED and REDEEMED count as purchased.
 */
public enum OfferStatusTypeCode
{
    ORDERED, REDEEMED
}
