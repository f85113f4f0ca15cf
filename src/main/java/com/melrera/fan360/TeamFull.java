/*
 * Extends Team with the team's player list and parcels it after Team's own fields: the superclass
 * writes and reads first, then the list follows as a single value.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Team Full
 */
public class TeamFull extends Team implements Parcelable {

    /**
     * parcelable
     */
    public static final Creator<TeamFull> CREATOR = new Creator<TeamFull>() {
        @Override
        public TeamFull createFromParcel(final Parcel in) {
            return new TeamFull(in);
        }

        @Override
        public TeamFull[] newArray(final int size) {
            return new TeamFull[size];
        }
    };
    /**
     * list of players for a given team
     */
    public List<Player> players;

    /**
     * Constructor
     */
    public TeamFull() {
        super();
    }

    /**
     * Parcel Constructor
     */
    public TeamFull(final Parcel in) {
        super(in);
        // Reads the list only after super(in) has consumed Team's fields, matching the order in
        // writeToParcel; a null list written by writeValue reads back as null.
        players = (List<Player>) in.readValue(Player.class.getClassLoader());
    }

    /**
     * Parcelable methods
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(players);
    }

}
