/*
 * Parcelable position with a localized name map and a stats position. The name map is flattened
 * into a Bundle of string entries for parceling and copied into a new HashMap on read. A null name
 * is therefore written as an empty bundle and comes back as an empty map.
 */
package com.melrera.fan360;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;

import java.util.HashMap;
import java.util.Map;

public class PlayerPosition implements Parcelable {

    @LocalizedStrings
    public Map<String, String> name;
    public PlayerStatsPosition statsPosition;

    public PlayerPosition() { }

    public PlayerPosition(Parcel in) {
        this.name = new HashMap<String, String>();

        // Reads the bundle that writeToParcel wrote first and copies each key back as a string
        // value.
        Bundle nameBundle = in.readBundle();
        for(String key : nameBundle.keySet()) {
            this.name.put(key, nameBundle.getString(key));
        }

        // statsPosition follows the bundle, matching the write order.
        this.statsPosition = (PlayerStatsPosition) in.readValue(PlayerStatsPosition.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle bundle = new Bundle();
        if (this.name != null) {
            for(String key : this.name.keySet()) {
                bundle.putString(key, this.name.get(key));
            }
        }

        parcel.writeBundle(bundle);
        parcel.writeValue(this.statsPosition);
    }

    public static final Parcelable.Creator<PlayerPosition> CREATOR = new Parcelable.Creator<PlayerPosition>()
    {
        public PlayerPosition createFromParcel(Parcel in )
        {
            return new PlayerPosition( in );
        }

        public PlayerPosition[] newArray(int size )
        {
            return new PlayerPosition[size];
        }
    };
}
