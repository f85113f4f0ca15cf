package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.enums.IntentDescriptorActionType;

import java.util.Collections;
import java.util.Map;

/**
 * Specifies information to be used to invoke an activity that is essentially deep linked to an activity.
 */
public class IntentDescriptor {
    public IntentDescriptorActionType actionType;
    public String data;
    public boolean requiresAuthentication = false;
    /**
     * Immutable empty map by default. Replace it rather than putting entries.
     */
    public Map<String, Object> arguments = Collections.emptyMap();
}
