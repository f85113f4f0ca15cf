/*
 * Carries one sports event for display: its identifiers, sport and event type, participants, start
 * and end times, image and asset ids, localized text maps and game stats. It implements Parcelable
 * so it can pass between Android components. writeToParcel emits fields in a fixed sequence and
 * the Parcel constructor consumes them in that same sequence, so a field added to one must be
 * added to the other at the same position. Because of @JsonIgnore, Jackson does not treat isValid
 * as a property.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a Stat Event
 */
public class StatEvent implements Parcelable {

    /**
     * event id
     */
    public String id;

    /**
     * Sport Type
     */
    public SportType sport;

    /**
     * Event Type
     */
    public StatEventType eventType;

    /**
     * Participants
     */
    public List<Participant> participants = Collections.emptyList();

    /**
     * Venue ID
     */
    public String venueId;

    /**
     * Display Start Time
     */
    public Date displayStartTime;

    /**
     * End Time
     */
    public Date endTime;

    /**
     * Ticketing URL
     */
    public String ticketingUrl;

    /**
     * Image Asset IDs
     */
    public List<String> imageAssetIds = Collections.emptyList();

    /**
     * Name
     */
    @LocalizedStrings
    public Map<String, String> name = new HashMap<>();

    /**
     * Name 2
     */
    @LocalizedStrings
    public Map<String, String> name2 = new HashMap<>();

    /**
     * Short Name
     */
    @LocalizedStrings
    public Map<String, String> shortName = new HashMap<>();

    /**
     * Description
     */
    @LocalizedStrings
    public Map<String, String> description = new HashMap<>();

    /**
     * Round Name
     */
    @LocalizedStrings
    public Map<String, String> roundName = new HashMap<>();

    /**
     * The seriesRecord the two contending teams hold against one another
     */
    @LocalizedStrings
    public Map<String, String> seriesRecord = new HashMap<>();

    /**
     * event state
     */
    public GameStats gameStats;

    /**
     * the number for the current game in a series
     */
    public String gameSeriesNumber;

    /**
     * The ID of the asset that is the primary asset for this stat event.
     */
    public String primaryAssetId;

    public StatEvent() {

    }

    /**
     * Rebuilds an event from a parcel in exactly writeToParcel's order; this() runs the field
     * initializers, so the six localized maps start as empty HashMaps that readMap fills below.
     */
    public StatEvent(Parcel in) {
        this();
        id = in.readString();
        // Enums go through readValue and writeValue, which also carry null, so a missing sport or
        // event type comes back as null.
        sport = (SportType) in.readValue(SportType.class.getClassLoader());
        ticketingUrl = in.readString();
        eventType = (StatEventType) in.readValue(StatEventType.class.getClassLoader());
        long tmpDisplayStartTime = in.readLong();
        // -1 marks an absent date: a stored 1000 becomes a Date one second after the epoch, while
        // -1 becomes null.
        displayStartTime = tmpDisplayStartTime != -1 ? new Date(tmpDisplayStartTime) : null;
        long tmpEndTime = in.readLong();
        endTime = tmpEndTime != -1 ? new Date(tmpEndTime) : null;
        // A marker byte of 0x01 means a list follows; otherwise participants is set to null rather
        // than empty, so isValid reports false for this copy.
        if (in.readByte() == 0x01) {
            participants = new ArrayList<>();
            in.readList(participants, Participant.class.getClassLoader());
        } else {
            participants = null;
        }
        venueId = in.readString();
        if (in.readByte() == 0x01) {
            imageAssetIds = new ArrayList<>();
            in.readList(imageAssetIds, String.class.getClassLoader());
        } else {
            imageAssetIds = null;
        }
        primaryAssetId = in.readString();
        gameSeriesNumber = in.readString();

        // readMap adds entries into the maps created by the field initializers, in the same order
        // the writes use.
        in.readMap(name, String.class.getClassLoader());
        in.readMap(name2, String.class.getClassLoader());
        in.readMap(shortName, String.class.getClassLoader());
        in.readMap(description, String.class.getClassLoader());
        in.readMap(roundName, String.class.getClassLoader());
        in.readMap(seriesRecord, String.class.getClassLoader());
    }

    /**
     * is this object valid
     *
     * @return boolean ture/false
     */
    @JsonIgnore
    public boolean isValid() {
        // Only participants is checked, so an empty list still counts as valid; null arises from
        // explicit assignment or from a parcel flagged with 0x00.
        return participants != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeValue(sport);
        dest.writeString(ticketingUrl);
        dest.writeValue(eventType);
        // Null dates are written as -1L, the sentinel the Parcel constructor turns back into null.
        dest.writeLong(displayStartTime != null ? displayStartTime.getTime() : -1L);
        dest.writeLong(endTime != null ? endTime.getTime() : -1L);
        // The presence byte keeps a null list distinct from an empty one across the round trip.
        if (participants == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(participants);
        }
        dest.writeString(venueId);
        if (imageAssetIds == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(imageAssetIds);
        }
        dest.writeString(primaryAssetId);
        dest.writeString(gameSeriesNumber);

        // The six maps are written last, in the order the constructor reads them.
        dest.writeMap(name);
        dest.writeMap(name2);
        dest.writeMap(shortName);
        dest.writeMap(description);
        dest.writeMap(roundName);
        dest.writeMap(seriesRecord);
    }

    /**
     * Parcelable
     */
    public static final Parcelable.Creator<StatEvent> CREATOR = new Parcelable.Creator<StatEvent>() {
        @Override
        public StatEvent createFromParcel(Parcel in) {
            // Android calls CREATOR to rebuild an event, and it delegates to the Parcel
            // constructor.
            return new StatEvent(in);
        }

        @Override
        public StatEvent[] newArray(int size) {
            return new StatEvent[size];
        }
    };

}
