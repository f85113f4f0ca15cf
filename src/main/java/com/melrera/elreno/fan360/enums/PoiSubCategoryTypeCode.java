package com.melrera.elreno.fan360.enums;

/**
 * Subcategory of a PointOfInterest; each one has its own pin and legend drawable on the venue map.
 */
public enum PoiSubCategoryTypeCode
{
    ATM, CONCESSION, ELEVATOR, ESCALATOR, FAMILY_RESTROOM, FIRST_AID, FOOD, HANDICAP, INFO, LIQUOR,
    MENS_RESTROOM, SECURITY, SHOPPING, STAIRS, WOMENS_RESTROOM
}
