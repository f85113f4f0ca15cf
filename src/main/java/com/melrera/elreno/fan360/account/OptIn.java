/*
 * Records one opt-in as an id plus three reference terms typed by channel, subscription and value
 * codes. There is no constructor, so every field starts null and must be checked before its key is
 * read.
 */
package com.melrera.elreno.fan360.account;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.OptInChannelTypeCode;
import com.melrera.elreno.fan360.enums.OptInSubscriptionTypeCode;
import com.melrera.elreno.fan360.enums.OptInValueTypeCode;

public class OptIn extends CloneableObject<OptIn> {
    public String id;

    @ReferenceTypeCode
    public ReferenceTerm<OptInChannelTypeCode> channel;
    @ReferenceTypeCode
    public ReferenceTerm<OptInSubscriptionTypeCode> subscription;
    @ReferenceTypeCode
    public ReferenceTerm<OptInValueTypeCode> optInValue;
}
