/*
 * Side navigation group with a type, localized display names, an enabled flag and its list of
 * features.
 */
package com.melrera.fan360;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.List;
import java.util.Map;

public class SideNavGroup {
    public SideNavGroupType type;
    @LocalizedStrings
    public Map<String, String> displayName;
    public Boolean enabled;
    public List<SideNavFeature> features;
}
