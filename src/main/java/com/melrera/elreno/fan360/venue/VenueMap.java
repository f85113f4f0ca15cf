/*
 * Venue map with a display order, localized name, category, points of interest and assets. Its one
 * public helper returns the external id of the first PRIMARY_IMAGE asset, or null when there is
 * none. Fields default to empty values and zero, so absent fields do not read as null, except
 * category.
 */
package com.melrera.elreno.fan360.venue;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AssetTypeCode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VenueMap {
    public String id = "";
    public Integer displayOrder = 0;

    @LocalizedStrings
    public Map<String,String> name = Collections.emptyMap();

    public ReferenceTerm<String> category;

    public List<PointOfInterest> pointOfInterests = Collections.emptyList();

    public List<Asset> assets = Collections.emptyList();

    @JsonIgnore
    public String getPrimaryExternalAssetId(){
        Asset asset = getAssetByType(AssetTypeCode.PRIMARY_IMAGE);
        // Returns null, not an empty string, so callers must check before use.
        // Venue.getPrimaryAssetId returns "" in the same case.
        return asset == null ? null : asset.externalId;
    }

    @JsonIgnore
    private Asset getAssetByType(AssetTypeCode assetTypeCode){
        // Same first-match scan as Venue's lookups: a null or empty list, or no matching type,
        // gives null.
        if(assets != null && !assets.isEmpty()){
            for(Asset asset:assets){
                // Each asset needs a non-null type, since its key is read without a check.
                if(asset.type.key == assetTypeCode){
                    return asset;
                }
            }
        }
        return null;
    }
}
