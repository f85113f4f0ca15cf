/*
 * Holds one user phone number split into country code and number, both empty by default, with a
 * preferred flag and a type term.
 */
package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.PhoneTypeCode;

/**
 * Specifies a users phone data.
 */
public class Phone extends CloneableObject<Phone> {

    public String id;
    public String countryCode = "";
    public String number = "";
    public boolean preferred = false;
    @ReferenceTypeCode
    public ReferenceTerm<PhoneTypeCode> type;
}
