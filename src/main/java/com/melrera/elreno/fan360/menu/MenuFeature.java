/*
 * Describes one menu entry: a feature type key, an image, a display name or its resource name, an
 * external url, and flags for availability, home placement, local definition and required
 * authentication. It also carries an intent descriptor and config values. config values default to
 * an immutable empty list.
 */
package com.melrera.elreno.fan360.menu;

import com.melrera.elreno.fan360.common.IntentDescriptor;
import com.melrera.elreno.fan360.config.ConfigValue;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import java.util.Collections;
import java.util.List;

public class MenuFeature {

    public ConfigFeatureTypeCode key;
    public String image = "";
    public String displayName = "";
    public String displayNameResource = "";
    public String externalUrl = "";
    public boolean available = false;
    public boolean homeFeature = false;
    public boolean localDefinedFeature = false;
    public boolean requiresAuthentication = false;
    public IntentDescriptor intentDescriptor;
    /**
     * Replace this list rather than adding to it, because the default rejects add.
     */
    public List<ConfigValue> configValues = Collections.emptyList();

}
