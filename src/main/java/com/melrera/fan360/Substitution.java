package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A substitution made during a match, listed in TeamStatus.substitutions. The app reads none of its
 * values, so nothing is kept and nothing is parcelled.
 */
public class Substitution implements Parcelable {

    public Substitution() { }

    public Substitution(Parcel in) { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public static final Parcelable.Creator<Substitution> CREATOR = new Parcelable.Creator<Substitution>() {
        public Substitution createFromParcel(Parcel in) {
            return new Substitution(in);
        }

        public Substitution[] newArray(int size) {
            return new Substitution[size];
        }
    };
}
