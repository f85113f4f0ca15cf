/*
 * Holds one feature's reference-coded identifier and its config values; the list starts empty
 * rather than null.
 */
package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import java.util.Collections;
import java.util.List;

public class ConfigFeature
{
    @ReferenceTypeCode
    public ReferenceTerm<ConfigFeatureTypeCode> featureIdentifierKey;

    public List<ConfigValue> configValues = Collections.emptyList();
}
