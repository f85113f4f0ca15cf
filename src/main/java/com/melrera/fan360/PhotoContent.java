/*
 * Parcelable photo item holding photo, thumbnail and caption references plus an optional external
 * URL. The Parcel constructor reads id, photoId, thumbnailId, caption and externalUrl in the exact
 * order writeToParcel writes them. Caption goes through writeValue/readValue, so it must be a type
 * that Parcel.writeValue accepts.
 */
package com.melrera.fan360;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoContent implements Parcelable {
    public String id;
    public String photoId;
    public String thumbnailId;
    public Caption caption;
    public String externalUrl;

    public PhotoContent() {}

    public PhotoContent(Parcel parcel) {
        this.id = parcel.readString();
        this.photoId = parcel.readString();
        this.thumbnailId = parcel.readString();
        // The Caption class loader lets readValue rebuild the caption object.
        this.caption = (Caption) parcel.readValue(Caption.class.getClassLoader());
        this.externalUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(photoId);
        parcel.writeString(thumbnailId);
        parcel.writeValue(caption);
        parcel.writeString(externalUrl);
    }

    public static final Parcelable.Creator<PhotoContent> CREATOR = new Parcelable.Creator<PhotoContent>() {
        public PhotoContent createFromParcel(Parcel in) {
            return new PhotoContent(in);
        }

        public PhotoContent[] newArray(int size) {
            return new PhotoContent[size];
        }
    };
}
