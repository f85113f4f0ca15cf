/*
 * One side navigation entry: its type, per-locale display names, and an enabled flag.
 */
package com.melrera.fan360;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.Map;

public class SideNavFeature {
    public SideNavFeatureType type;
    @LocalizedStrings
    public Map<String, String> displayName;
    public Boolean enabled;
}
