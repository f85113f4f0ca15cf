/*
 * Holds an id and a value, both empty by default, tagged with an attribute type term.
 */
package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.enums.AttributeTypeCode;

public class Attribute {
    public String id = "";
    @ReferenceTypeCode
    public ReferenceTerm<AttributeTypeCode> type;
    public String value = "";
}
