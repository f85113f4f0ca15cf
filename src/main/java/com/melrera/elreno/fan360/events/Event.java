/*
 * Models one event: localized names, start and end dates, a linked stat event, type and subtype
 * references, a venue id, flags, and lists of groups, participants, attributes, assets, aliases
 * and broadcasts. Each lookup helper scans one list in order and returns the first element whose
 * type key matches, or null when the list is null, empty or has no match. The alias-based getters
 * are built on getAliasByType and turn a missing alias into an empty string. The @JsonIgnore marks
 * keep the derived getters out of Jackson mapping.
 */
package com.melrera.elreno.fan360.events;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.fan360.StatEvent;
import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.annotation.UTCDateMethod;
import com.melrera.elreno.fan360.common.Alias;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.Attribute;
import com.melrera.elreno.fan360.common.Broadcast;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AliasTypeCode;
import com.melrera.elreno.fan360.enums.AssetTypeCode;
import com.melrera.elreno.fan360.enums.AttributeTypeCode;
import com.melrera.elreno.fan360.enums.EventSubTypeCode;
import com.melrera.elreno.fan360.enums.EventTypeCode;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Event {
	
	public String id = "";
	@LocalizedStrings
	public Map<String,String> primaryName;
	@LocalizedStrings
	public Map<String,String> secondaryName;
	@LocalizedStrings
	public Map<String,String> shortName;
	@LocalizedStrings
	public Map<String,String> description;
	@UTCDateMethod (objCDateFromUTCStringMethodName = "dateWithNoTimeZone")
	public Date startDate;
	public Date startDateTime;
	
	public Date endDateTime;

    public Date displayEndTime;

	public StatEvent statEvent;
	
	@ReferenceTypeCode
	public ReferenceTerm<EventTypeCode> type;
	@ReferenceTypeCode
	public ReferenceTerm<EventSubTypeCode> subType;
	public String venueId = "";
	public boolean ticketable;
	public boolean featured = false;
	public List<EventGroup> eventGroups;
	public List<EventParticipant> eventParticipants;
	public List<Attribute> attributes;
	public List<Asset> assets;
	public List<Alias> aliases;
	/**
	 * Collections.emptyList is immutable, so calling add on this default throws
	 * UnsupportedOperationException; assign a new list instead.
	 */
	public List<Broadcast> broadcasts = Collections.emptyList();
	public boolean multiDay = false;
	public boolean hasSchedule = false;
	
	
    /**
     * Yields an empty string, not null, when no primary image asset exists, so callers can use the
     * result without a null check.
     */
    @JsonIgnore
    public String getPrimaryAssetId() {
        Asset asset = getPrimaryAsset();
        return null == asset ? "" : asset.externalId;
    }
	
    /**
     * With assets [thumbnail, primaryA, primaryB], the loop reaches primaryA first and returns it;
     * primaryB is never seen.
     */
    @JsonIgnore
    public Asset getPrimaryAsset() {
        if (null != assets && !assets.isEmpty()) {
            for (Asset asset : assets) {
                if (asset.type.key == AssetTypeCode.PRIMARY_IMAGE) {
                    return asset;
                }
            }
        }
        return null;
    }
    
    /**
     * The enum key is compared with ==, which matches by constant identity; on duplicate aliases
     * of one type, the earliest in the list wins.
     */
    @JsonIgnore
    public Alias getAliasByType(AliasTypeCode type) {
        
        if (null != aliases && !aliases.isEmpty()) {
            for (Alias alias : aliases) {
                if (alias.type.key == type) {
                    return alias;
                }
            }
        }
        return null;
    }
	
	@JsonIgnore
	public Attribute getAttributeByType(AttributeTypeCode type) {
		
		if (null != attributes && !attributes.isEmpty()) {
			for (Attribute attribute : attributes) {
				if (attribute.type.key == type) {
					return attribute;
				}
			}
		}
		return null;
	}
	
	/**
	 * An empty string stands for both a missing alias and an alias whose value is empty.
	 */
	@JsonIgnore
	public String getStatEventId() {
	    Alias alias = getAliasByType(AliasTypeCode.STAT_EVENT_ID);
	    return null == alias ? "" : alias.value;
	}
	
	/**
	 * Checks only that the alias exists, so this can be true while getStatEventId returns an empty
	 * string.
	 */
	public boolean hasStatEventAlias() {
	    return null != getAliasByType(AliasTypeCode.STAT_EVENT_ID);
	}
	
	@JsonIgnore
	public Alias getTicketAlias() {
	    return getAliasByType(AliasTypeCode.TICKETING_URL);
	}
	
	public boolean hasTicketAlias() {
	    return null != getTicketAlias();
	}
	
	/**
	 * Prefers startDateTime, falls back to startDate, and returns null only when both are null.
	 */
	@JsonIgnore
	public Date getStart() {
        if (startDateTime != null) {
            return startDateTime;
        }
        if (startDate != null) {
            return startDate;
        }
        return null;
    }
	
	
}
