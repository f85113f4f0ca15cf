/*
 * Models an organization with an id, name, mnemonic, type reference, aliases and relationships.
 * League, conference, division and team ids are each read from the first alias of the matching
 * type through a private scan. Missing ids come back as null. hasTeamId is built on getTeamId.
 */
package com.melrera.elreno.fan360.organization;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.Alias;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AliasTypeCode;
import com.melrera.elreno.fan360.enums.OrganizationTypeCode;

import java.util.Collections;
import java.util.List;

public class Organization {

    public String id;
    public String name;
    public String mnemonic;
    @ReferenceTypeCode
    public ReferenceTerm<OrganizationTypeCode> type;
    public List<Alias> aliases = Collections.emptyList();
    public List<OrganizationRelationship> relationships = Collections.emptyList();

    /**
     * An alias of type TEAM_ID whose value is null counts as absent, because the test is on the
     * returned value, not on the alias.
     */
    @JsonIgnore
    public boolean hasTeamId() {
        return getTeamId() != null;
    }
    
    /**
     * Returns null when absent, unlike the Event getters, which return an empty string, so callers
     * here must null-check.
     */
    @JsonIgnore
    public String getLeagueId() {
        Alias alias = getAliasByType(AliasTypeCode.LEAGUE_ID);
        return null == alias ? null : alias.value;
    }
    
    @JsonIgnore
    public String getConferenceId() {
        Alias alias = getAliasByType(AliasTypeCode.CONFERENCE_ID);
        return null == alias ? null : alias.value;
    }
    
    @JsonIgnore
    public String getDivisionId() {
        Alias alias = getAliasByType(AliasTypeCode.DIVISION_ID);
        return null == alias ? null : alias.value;
    }

    @JsonIgnore
    public String getTeamId() {
        Alias alias = getAliasByType(AliasTypeCode.TEAM_ID);
        return null == alias ? null : alias.value;
    }
    
    /**
     * Scans in list order with enum identity comparison; on duplicate alias types the first wins.
     * A null or empty list yields null.
     */
    @JsonIgnore
    private Alias getAliasByType(AliasTypeCode type) {

        if (null != aliases && !aliases.isEmpty()) {
            for (Alias alias : aliases) {
                if (alias.type.key == type) {
                    return alias;
                }
            }
        }
        return null;
    }
    
    
}
