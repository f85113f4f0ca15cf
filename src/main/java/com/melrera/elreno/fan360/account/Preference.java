/*
 * One named preference value. Account filters preferences by name.key, skips entries whose name or
 * key is null, and may hold several entries for the same key.
 */
package com.melrera.elreno.fan360.account;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.PreferenceTypeCode;

public class Preference extends CloneableObject<Preference> {

    public String id;

    @ReferenceTypeCode
    public ReferenceTerm<PreferenceTypeCode> name;

    public String value;

}
