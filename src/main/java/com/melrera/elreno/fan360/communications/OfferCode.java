/*
 * Carries one offer code string between screens as a Parcelable. The Parcel constructor reads back
 * the single string that writeToParcel writes, and CREATOR is what Android calls to rebuild the
 * object on the receiving side.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The code of an ordered Offer, shown to the fan by OfferCodeDialogFragment.
 */
public class OfferCode implements Parcelable {

    public String value;

    public OfferCode() {
    }

    public OfferCode(Parcel in) {
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null value is written and read back as null, because Parcel's writeString and
        // readString both accept it.
        dest.writeString(value);
    }

    public static final Creator<OfferCode> CREATOR = new Creator<OfferCode>() {
        @Override
        public OfferCode createFromParcel(Parcel source) {
            return new OfferCode(source);
        }

        @Override
        public OfferCode[] newArray(int size) {
            return new OfferCode[size];
        }
    };
}
