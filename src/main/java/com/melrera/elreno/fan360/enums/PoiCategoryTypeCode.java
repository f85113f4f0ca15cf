package com.melrera.elreno.fan360.enums;

/**
 * Category of a PointOfInterest, shown as a venue map filter. VenueMapView keeps the categories in
 * a TreeSet, so this declaration order is their sort order.
 */
public enum PoiCategoryTypeCode
{
    ATMS, DINING, GUEST_SERVICES, RESTROOMS, SHOPPING
}
