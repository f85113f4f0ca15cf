/*
 * Parcelable player profile with an image lookup that prefers the primary asset. writeToParcel and
 * the Parcel constructor share one fixed field order, with a flag guarding the optional date of
 * birth and a count guarding the positions. CREATOR passes the constructor to Android. teamIds is
 * not parceled, so it is null after a round trip.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Player implements Parcelable {
    public String id;
    public String firstName;
    public String lastName;
    public Set<PlayerPosition> positions;
    public Integer weight;
    public Integer height;
    public Integer number;
    public String bio;
    public Date dateOfBirth;
    public String birthplace;
    public String schoolOrCity;
    public Integer experience;
    public PlayerStatus playerStatus;
    public MeasurementUnit heightUnit;
    public MeasurementUnit weightUnit;
    public StatisticsProvider statisticsProvider;
    public String primaryAssetId;
    public List<String> imageAssetIds;
    public Set<String> teamIds;

    public Player() { }

    /**
     * True only when getAssetId returns a non-empty id.
     */
    @JsonIgnore
    public boolean hasAsset() {
        return !TextUtils.isEmpty(getAssetId());
    }

    /**
     * Prefers a non-empty primaryAssetId, then falls back to the first entry of imageAssetIds, and
     * otherwise returns null. For example, a null primary with images [a, b] returns a.
     */
    @JsonIgnore
    public String getAssetId() {
        if(!TextUtils.isEmpty(primaryAssetId)) {
            return primaryAssetId;
        } else if (imageAssetIds != null && !imageAssetIds.isEmpty()) {
            return imageAssetIds.get(0);
        } else {
            return null;
        }
    }

    /**
     * Reads fields in the same fixed order writeToParcel writes them; any change to one side must
     * also be made to the other.
     */
    public Player(Parcel in) {
        this.id = in.readString();
        this.height = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weight = (Integer) in.readValue(Integer.class.getClassLoader());

        this.birthplace = in.readString();
        this.schoolOrCity = in.readString();
        this.bio = in.readString();
        this.playerStatus = (PlayerStatus) in.readValue(PlayerStatus.class.getClassLoader());
        this.weightUnit = (MeasurementUnit) in.readValue(MeasurementUnit.class.getClassLoader());
        this.heightUnit = (MeasurementUnit) in.readValue(MeasurementUnit.class.getClassLoader());
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.number = (Integer) in.readValue(Integer.class.getClassLoader());

        // Only a positive flag means an epoch-millis long follows; otherwise dateOfBirth stays
        // null.
        int dobExists = in.readInt();
        if(dobExists > 0) {
            this.dateOfBirth = new Date(in.readLong());
        }

        // Pairs with writeParcelable and returns null when a null provider was written.
        this.statisticsProvider = in.readParcelable(StatisticsProvider.class.getClassLoader());

        // The count prefix decides whether a typed list follows. A count of zero leaves positions
        // null, so an empty set that was written comes back as null rather than empty.
        int numPositions = in.readInt();
        if(numPositions > 0) {
            List<PlayerPosition> positionList = new ArrayList<PlayerPosition>();
            in.readTypedList(positionList, PlayerPosition.CREATOR);
            // Rebuilds a HashSet, so the list order from the parcel is not kept.
            this.positions = new HashSet<PlayerPosition>(positionList);
        }

        this.imageAssetIds = (List<String>) in.readValue(String.class.getClassLoader());
        this.primaryAssetId = in.readString();
        this.experience = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeValue(this.height);
        parcel.writeValue(this.weight);
        parcel.writeString(this.birthplace);
        parcel.writeString(this.schoolOrCity);
        parcel.writeString(this.bio);
        parcel.writeValue(this.playerStatus);
        parcel.writeValue(this.weightUnit);
        parcel.writeValue(this.heightUnit);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeValue(this.number);

        // The flag is needed because the date is written as a long only when it is present.
        parcel.writeInt(this.dateOfBirth == null ? 0 : 1);
        if(this.dateOfBirth != null) {
            parcel.writeLong(this.dateOfBirth.getTime());
        }

        parcel.writeParcelable(this.statisticsProvider, 0);

        // Writes the set size, then writes the typed list only for a non-empty set. For example,
        // two positions write 2 followed by a two-element list.
        parcel.writeInt(this.positions == null ? 0 : this.positions.size());
        if(this.positions != null && !this.positions.isEmpty()) {
            // writeTypedList needs a List, so the set is copied through an array. Each element
            // then writes itself through PlayerPosition.writeToParcel.
            parcel.writeTypedList(Arrays.asList(this.positions.toArray(new PlayerPosition[0])));
        }

        parcel.writeValue(this.imageAssetIds);
        parcel.writeString(this.primaryAssetId);
        parcel.writeValue(this.experience);
    }

    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>()
    {
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
