package com.melrera.elreno.fan360.enums;

/**
 * Direction of an organization relationship. Not JSON: its name is sent as the directionKey query
 * parameter.
 */
public enum OrganizationRelationshipDirectionTypeCode
{
    END
}
