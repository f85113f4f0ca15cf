/*
 * Six asset type codes: one link and five image kinds.
 */
package com.melrera.elreno.fan360.enums;

public enum AssetTypeCode
{
    FOLLOW_LINK, LARGE_IMAGE, PRIMARY_IMAGE, SECONDARY_IMAGE, SMALL_IMAGE, THUMBNAIL_IMAGE
}
