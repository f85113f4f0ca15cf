/*
 * Parcelable record of a player's x and y, stored as strings. The Parcel constructor reads
 * playerId, x and y in the order writeToParcel writes them. CREATOR exposes that constructor to
 * Android, so both sides must change together.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerPositionMetadata implements Parcelable {

    public String playerId;
    public String x;
    public String y;

    public PlayerPositionMetadata() { }

    /**
     * Each readString returns null where null was written.
     */
    public PlayerPositionMetadata(Parcel in) {
        this.playerId = in.readString();
        this.x = in.readString();
        this.y = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.playerId);
        parcel.writeString(this.x);
        parcel.writeString(this.y);
    }

    public static final Parcelable.Creator<PlayerPositionMetadata> CREATOR = new Parcelable.Creator<PlayerPositionMetadata>()
    {
        public PlayerPositionMetadata createFromParcel(Parcel in )
        {
            return new PlayerPositionMetadata( in );
        }

        public PlayerPositionMetadata[] newArray(int size )
        {
            return new PlayerPositionMetadata[size];
        }
    };
}
