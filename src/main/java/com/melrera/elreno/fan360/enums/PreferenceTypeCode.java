package com.melrera.elreno.fan360.enums;

/**
 * Name of an account Preference: the default team and the favorite teams.
 */
public enum PreferenceTypeCode
{
    DEFAULT_TEAM, FAVORITE_TEAM
}
