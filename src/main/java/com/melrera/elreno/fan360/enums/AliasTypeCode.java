/*
 * Eleven alias type codes: seven identifier kinds, then URL and website kinds.
 */
package com.melrera.elreno.fan360.enums;

public enum AliasTypeCode
{
    STAT_EVENT_ID, DIVISION_ID, CONFERENCE_ID, LEAGUE_ID, TAX_ID, BRAND_ID, TEAM_ID, TICKETING_URL, FACEBOOK_URL, TWITTER_URL, WEBSITE
}
