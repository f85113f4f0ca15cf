/*
 * Parcelable participant record that looks up its name and abbreviation in its metadata list
 * rather than storing them directly. The Parcel constructor must read fields in the order
 * writeToParcel writes them: id, detailId, detailType, metadata, a time flag, and then the time
 * only if it is present. CREATOR hands that constructor to Android.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.List;

public class Participant implements Parcelable {
    public String id;
    public String detailId;
    public ParticipantType detailType;
    public Date time;
    public List<ParticipantMetadata> metadata;

    public Participant() {}

    /**
     * Mirrors writeToParcel step for step; reordering either side shifts every later field.
     */
    public Participant(Parcel parcel) {
        this.id = parcel.readString();
        this.detailId = parcel.readString();
        this.detailType = (ParticipantType) parcel.readValue(ParticipantType.class.getClassLoader());
        this.metadata = (List<ParticipantMetadata>) parcel.readValue(ParticipantMetadata.class.getClassLoader());

        // A flag of 1 means an epoch-millis long follows; with 0, time stays null and nothing more
        // is read.
        int timeExists = parcel.readInt();
        if(timeExists > 0) {
            this.time = new Date(parcel.readLong());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.detailId);
        parcel.writeValue(this.detailType);
        parcel.writeValue(this.metadata);
        // The flag marks whether the time is present, because a Date is written as a long only
        // when it is not null. For example, a null time writes just 0.
        parcel.writeInt(this.time == null ? 0 : 1);

        if(this.time != null) {
            parcel.writeLong(this.time.getTime());
        }
    }

    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>()
    {
        public Participant createFromParcel(Parcel in )
        {
            return new Participant( in );
        }

        public Participant[] newArray(int size )
        {
            return new Participant[size];
        }
    };

    @JsonIgnore
    public String getParticipantName() {
        return getMetadataValueByType(ParticipantMetadataType.NAME);
    }

    @JsonIgnore
    public String getParticipantAbbreviation() {
        return getMetadataValueByType(ParticipantMetadataType.ABBREVIATION);
    }

    /**
     * Returns the dataValue of the first entry whose dataType equals type. It returns null when
     * metadata is null, empty or has no match, and it skips entries whose dataType is null.
     */
    @JsonIgnore
    public String getMetadataValueByType(ParticipantMetadataType type) {
        if (metadata != null) {
            for (ParticipantMetadata pm : metadata) {
                if (pm.dataType != null && pm.dataType.equals(type)) {
                    return pm.dataValue;
                }
            }
        }

        return null;
    }

}
