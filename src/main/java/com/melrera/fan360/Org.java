package com.melrera.fan360;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.Map;

/**
 * A stats organization with an id and a localized name; League extends it.
 */
public class Org {

    public String id;

    @LocalizedStrings
    public Map<String, String> name;

}
