/*
 * Holds one config entry: a reference-coded key and parent entity type, a string value, the
 * parent's identifier and nested related entries; strings start empty and the list empty.
 */
package com.melrera.elreno.fan360.config;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.ConfigParentEntityTypeCode;
import com.melrera.elreno.fan360.enums.ConfigValueTypeCode;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConfigValue
{
    @ReferenceTypeCode
    public ReferenceTerm<ConfigValueTypeCode> configKey;

    @ReferenceTypeCode
    public ReferenceTerm<ConfigParentEntityTypeCode> parentEntityTypeKey;

    public String configValue = "";

    /**
     * Start and end dates stay null until set.
     */
    public Date startDateTime;

    public Date endDateTime;

    public String parentIdentifierKey = "";

    public List<ConfigValue> reltdConfigs = Collections.emptyList();
}
