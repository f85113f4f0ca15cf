/*
 * Point of interest on a venue map, with category and subcategory reference terms, localized name
 * and description maps, and integer x and y coordinates.
 */
package com.melrera.elreno.fan360.venue;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.PoiCategoryTypeCode;
import com.melrera.elreno.fan360.enums.PoiSubCategoryTypeCode;

import java.util.Map;

public class PointOfInterest {

    public String id;

    /**
     * The annotation gives an explicit name here, while the type code on Venue uses the annotation
     * without one.
     */
    @ReferenceTypeCode(name="subCategoryTypeCode")
    public ReferenceTerm<PoiSubCategoryTypeCode> subCategoryCode;

    @ReferenceTypeCode(name="categoryTypeCode")
    public ReferenceTerm<PoiCategoryTypeCode> categoryCode;

    /**
     * name and description have no defaults, unlike Venue's maps, so either may be null.
     */
    @LocalizedStrings
    public Map<String,String> name;

    @LocalizedStrings
    public Map<String,String> description;

    /**
     * The coordinates are primitives, so unset values read as 0, never null.
     */
    public int y;

    public int x;
}
