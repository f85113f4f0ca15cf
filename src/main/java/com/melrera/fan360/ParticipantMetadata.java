/*
 * Parcelable typed key/value pair, read by Participant's metadata lookups. The Parcel constructor
 * reads id, dataType and dataValue in the same order writeToParcel writes them. dataType goes
 * through writeValue/readValue, so a null type round-trips as null.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

public class ParticipantMetadata implements Parcelable {
    public String id;
    public ParticipantMetadataType dataType;
    public String dataValue;

    public ParticipantMetadata() {}

    /**
     * Field order here must match writeToParcel.
     */
    public ParticipantMetadata(Parcel parcel) {
        this.id = parcel.readString();
        this.dataType = (ParticipantMetadataType) parcel.readValue(ParticipantMetadataType.class.getClassLoader());
        this.dataValue = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeValue(this.dataType);
        parcel.writeString(this.dataValue);
    }

    public static final Parcelable.Creator<ParticipantMetadata> CREATOR = new Parcelable.Creator<ParticipantMetadata>()
    {
        public ParticipantMetadata createFromParcel(Parcel in )
        {
            return new ParticipantMetadata( in );
        }

        public ParticipantMetadata[] newArray(int size )
        {
            return new ParticipantMetadata[size];
        }
    };
}
