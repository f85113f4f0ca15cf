/*
 * Venue data with localized text, contact and media lists, and lookups that scan one list and
 * return the first entry whose type key matches a code, or null when none does. The primary
 * address is the first WORK address, the primary asset is the first PRIMARY_IMAGE asset, and the
 * Facebook, Twitter and website aliases come from one shared alias search. Each has... method only
 * tests its lookup for null. The lookups carry JsonIgnore, which keeps these getters out of
 * Jackson serialization.
 */
package com.melrera.elreno.fan360.venue;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Alias;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Attribute;
import com.melrera.elreno.fan360.common.Location;
import com.melrera.elreno.fan360.common.Phone;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AddressTypeCode;
import com.melrera.elreno.fan360.enums.AliasTypeCode;
import com.melrera.elreno.fan360.enums.AssetTypeCode;
import com.melrera.elreno.fan360.enums.AttributeTypeCode;
import com.melrera.elreno.fan360.enums.VenueTypeCode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Venue {

    public String id;

    @LocalizedStrings
    public Map<String, String> name = Collections.emptyMap();

    @LocalizedStrings
    public Map<String,String> description = Collections.emptyMap();

    @ReferenceTypeCode
    public ReferenceTerm<VenueTypeCode> typeCode;

    public List<Address> addresses = Collections.emptyList();
    public List<Phone> phones = Collections.emptyList();
    public List<Alias> aliases = Collections.emptyList();
    public List<Asset> assets = Collections.emptyList();
    public Integer totalCapacity;
    public Location location;
    /**
     * Unlike the other lists, attributes has no empty default and can be null. getAttributeByType
     * checks for that.
     */
    public List<Attribute> attributes;

    @JsonIgnore
    public Address getPrimaryAddress(){
        // A null or empty list returns null instead of throwing.
        if(addresses != null && !addresses.isEmpty()){
            for(Address address:addresses){
                // Each address must have a non-null type, since its key is read without a check.
                // The enum keys are compared by identity.
                if(address.type.key == AddressTypeCode.WORK){
                    return address;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public String getPrimaryAssetId(){
        Asset asset = getPrimaryAsset();
        // Returns an empty string rather than null when no primary image exists, unlike
        // VenueMap.getPrimaryExternalAssetId.
        return asset != null ? asset.externalId : "";
    }

    @JsonIgnore
    public Asset getPrimaryAsset(){
        if(assets != null && !assets.isEmpty()){
            for(Asset asset:assets){
                // Only the first match counts. For assets [other, PRIMARY_IMAGE a, PRIMARY_IMAGE
                // b], asset a is returned.
                if(asset.type.key == AssetTypeCode.PRIMARY_IMAGE){
                    return asset;
                }
            }
        }
        return null;
    }

    public boolean hasPrimaryAddress(){
        return getPrimaryAddress() != null;
    }

    public boolean hasFacebookAlias(){
        return getFacebookAlias() != null;
    }

    public boolean hasTwitterAlias(){
        return getTwitterAlias() != null;
    }

    public boolean hasWebsiteAlias(){
        return getWebsiteAlias() != null;
    }

    @JsonIgnore
    public Alias getFacebookAlias(){
        return getAliasByType(AliasTypeCode.FACEBOOK_URL);
    }

    @JsonIgnore
    public Alias getTwitterAlias(){
        return getAliasByType(AliasTypeCode.TWITTER_URL);
    }

    @JsonIgnore
    public Alias getWebsiteAlias(){
        return getAliasByType(AliasTypeCode.WEBSITE);
    }

    @JsonIgnore
    private Alias getAliasByType(AliasTypeCode aliasTypeCode){
        if(aliases != null && !aliases.isEmpty()){
            for(Alias alias:aliases){
                // As with addresses, each alias must carry a non-null type.
                if(alias.type.key == aliasTypeCode){
                    return alias;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public Attribute getAttributeByType(AttributeTypeCode attributeTypeCode){
        if(attributes != null && !attributes.isEmpty()){
            for(Attribute attribute:attributes){
                if(attribute.type.key == attributeTypeCode){
                    return attribute;
                }
            }
        }
        return null;
    }
}
