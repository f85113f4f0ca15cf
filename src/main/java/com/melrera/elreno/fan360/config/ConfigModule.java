/*
 * Holds a module's id, reference-coded identifier, features and its own config values; both lists
 * start empty rather than null.
 */
package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.ConfigModuleTypeCode;

import java.util.Collections;
import java.util.List;

public class ConfigModule
{
    public String moduleId = "";

    @ReferenceTypeCode
    public ReferenceTerm<ConfigModuleTypeCode> moduleIdentifierKey;

    public List<ConfigFeature> moduleFeatures = Collections.emptyList();

    public List<ConfigValue> configValues = Collections.emptyList();
}
