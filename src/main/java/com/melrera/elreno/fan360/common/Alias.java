package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.enums.AliasTypeCode;

/**
 * Encapsulates information about how an entity should identify itself.
 */
public class Alias {
    public String id = "";
    public String value = "";
    /**
     * Type is a reference term keyed by AliasTypeCode and is null until set.
     */
    @ReferenceTypeCode
    public ReferenceTerm<AliasTypeCode> type;
}
