package com.melrera.elreno.fan360.common;

/**
 * Information pertaining to a region.
 */
public class Region {
    /**
     * Optional flag indicating whether region defines an area to included data in or not.
     */
    public boolean inclusive = false;

    /**
     * Area the inclusive flag applies to. It is null until set.
     */
    public Location location;

}
