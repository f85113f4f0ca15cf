/*
 * Describes a broadcast with localized display strings, a language, a type term, its streams, and
 * start and end times.
 */
package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.enums.BroadcastTypeCode;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Broadcast {
    public String id;
    @LocalizedStrings
    public Map<String, String> display;
    public String language;
    @ReferenceTypeCode
    public ReferenceTerm<BroadcastTypeCode> type;
    /**
     * Defaults to an immutable empty list, so assign a new list instead of adding to it.
     */
    public List<Stream> streams = Collections.emptyList();
    public Date startTime;
    public Date endTime;
}
