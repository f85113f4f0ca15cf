package com.melrera.elreno.fan360.enums;

/**
 * Kind of an organization relationship. Not JSON: its name is sent as the type query parameter.
 */
public enum OrganizationRelationshipTypeTypeCode
{
    TEAM_OWNER
}
