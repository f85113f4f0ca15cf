package com.melrera.elreno.fan360.enums;

/**
 * Verification status of an Email, also used as the status of an Account.
 */
public enum EmailStatusTypeCode
{
    PENDING, UNVERIFIED, VERIFIED
}
