/*
 * Holds the text of a photo caption and parcels it as one string. The Parcel constructor reads
 * exactly what writeToParcel writes, and CREATOR rebuilds the caption through that constructor.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Caption of a gallery photo; PhotoContent parcels it through writeValue and readValue.
 */
public class Caption implements Parcelable {

    public String text;

    public Caption() { }

    public Caption(Parcel in) {
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null text makes the round trip as null.
        parcel.writeString(this.text);
    }

    public static final Parcelable.Creator<Caption> CREATOR = new Parcelable.Creator<Caption>() {
        public Caption createFromParcel(Parcel in) {
            return new Caption(in);
        }

        public Caption[] newArray(int size) {
            return new Caption[size];
        }
    };
}
