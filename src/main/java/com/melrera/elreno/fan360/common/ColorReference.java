/*
 * Pairs an id and a string-keyed type term with a hex color string marked for ColorHex output.
 */
package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.annotation.ColorHex;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;

public class ColorReference {
    public String id = "";
    @ReferenceTypeCode
    public ReferenceTerm<String> type;
    @ColorHex
    public String hexValue;
}
