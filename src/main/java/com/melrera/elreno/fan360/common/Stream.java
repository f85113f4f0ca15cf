/*
 * Describes one stream with a URL, localized display strings, a type term and geofence regions.
 */
package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.enums.StreamTypeCode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Stream {

    public String id;
    public String url;
    @LocalizedStrings
    public Map<String, String> display;
    @ReferenceTypeCode
    public ReferenceTerm<StreamTypeCode> type;

    /**
     * Defaults to an immutable empty list, so assign a new list instead of adding to it.
     */
    public List<Region> geofences = Collections.emptyList();
}
