package com.melrera.elreno.fan360.common;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Specifies a collection of reference data vocabulary terms defining a set of human readable terms/Refset is a list of
 * vocabulary terms and translations.
 */
public class ReferenceSet {

    public String key = "";
    /**
     * Defaults are immutable empties. Replace display or refTerms rather than adding to them.
     */
    @LocalizedStrings
    public Map<String, String> display = Collections.emptyMap();
    public String description = "";
    public String topographyId = "";

    public List<ReferenceTerm<String>> refTerms = Collections.emptyList();
}
