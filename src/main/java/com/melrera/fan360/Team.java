/*
 * Holds a team's ids, localized names and colours and moves them between components as a
 * Parcelable. A Parcel carries no field names, so writeToParcel and the Parcel constructor must
 * handle the same ten fields in the same order. A new field has to be added at the same position
 * in both methods. CREATOR rebuilds a team through that constructor.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.Map;

/**
 * A team of a league. Colours are hex strings without the leading '#'.
 */
public class Team implements Parcelable {

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        @Override
        public Team createFromParcel(final Parcel in) {
            return new Team(in);
        }

        @Override
        public Team[] newArray(final int size) {
            return new Team[size];
        }
    };

    public String id;

    @LocalizedStrings
    public Map<String, String> name;

    @LocalizedStrings
    public Map<String, String> shortName;

    @LocalizedStrings
    public Map<String, String> abbreviation;

    public String primaryAssetId;

    public String leagueId;

    public String conferenceId;

    public String divisionId;

    public String lightColor;

    public String darkColor;

    public Team() {
    }

    /**
     * Reads in the order writeToParcel writes. The name maps travel as values, so null stays null.
     */
    public Team(final Parcel in) {
        id = in.readString();
        // The cast to Map<String, String> is unchecked. It holds because writeToParcel writes
        // these three fields with writeValue from the same maps.
        name = (Map<String, String>) in.readValue(String.class.getClassLoader());
        shortName = (Map<String, String>) in.readValue(String.class.getClassLoader());
        abbreviation = (Map<String, String>) in.readValue(String.class.getClassLoader());
        primaryAssetId = in.readString();
        leagueId = in.readString();
        conferenceId = in.readString();
        divisionId = in.readString();
        lightColor = in.readString();
        darkColor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        // writeValue tags the value with its type, so a map is written as a map and null as null.
        // The constructor reads it back with readValue at the same position.
        dest.writeValue(name);
        dest.writeValue(shortName);
        dest.writeValue(abbreviation);
        dest.writeString(primaryAssetId);
        dest.writeString(leagueId);
        dest.writeString(conferenceId);
        dest.writeString(divisionId);
        dest.writeString(lightColor);
        dest.writeString(darkColor);
    }

}
