/*
 * Holds which statistics provider an item came from and that provider's id for it, and parcels the
 * two strings in a fixed order.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * contains information on the provider that a stat event came from
 */
public class StatisticsProvider implements Parcelable {

    /**
     * the stats provider (e.b. stats inc.)
     */
    public String provider;

    /**
     * providerId
     */
    public String providerId;

    public StatisticsProvider() {

    }

    /**
     * Reads provider and then providerId, the order writeToParcel writes them; swapping either
     * side would exchange the two values.
     */
    public StatisticsProvider(Parcel in) {
        this();
        provider = in.readString();
        providerId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeString(providerId);
    }

    /**
     * Parcelable
     */
    public static final Parcelable.Creator<StatisticsProvider> CREATOR = new Parcelable.Creator<StatisticsProvider>() {
        @Override
        public StatisticsProvider createFromParcel(Parcel in) {
            return new StatisticsProvider(in);
        }

        @Override
        public StatisticsProvider[] newArray(int size) {
            // Returns an array of nulls, sized for Parcel to fill when reading arrays.
            return new StatisticsProvider[size];
        }
    };

}
