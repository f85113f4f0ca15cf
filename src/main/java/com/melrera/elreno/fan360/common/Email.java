/*
 * Holds one user email address with a preferred flag, a status term and a type term, and reports
 * whether it is verified.
 */
package com.melrera.elreno.fan360.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.EmailStatusTypeCode;
import com.melrera.elreno.fan360.enums.EmailTypeCode;

/**
 * Specifies a users email data.
 */
public class Email extends CloneableObject<Email> {

    public String id;
    public String email = "";
    public boolean preferred = false;
    @ReferenceTypeCode
    public ReferenceTerm<EmailStatusTypeCode> status;
    @ReferenceTypeCode
    public ReferenceTerm<EmailTypeCode> type;

    @JsonIgnore
    public boolean isVerified() {
        // True only when status and its key are set and the key is the VERIFIED constant. Enum
        // constants can be compared by identity, and JsonIgnore stops this from being serialized.
        return status != null && status.key != null && status.key == EmailStatusTypeCode.VERIFIED;
    }
}
