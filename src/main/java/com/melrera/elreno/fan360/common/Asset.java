package com.melrera.elreno.fan360.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.AssetTypeCode;

/**
 * An image or link attached to an account, event, venue, venue map or communication. externalId is
 * the id of the content asset; externalLink is a URL used when there is no such id.
 */
public class Asset extends CloneableObject<Asset> implements Parcelable {

    public String id;
    public String externalId;
    public String externalLink;
    public String contentType;
    @ReferenceTypeCode
    public ReferenceTerm<AssetTypeCode> type;

    public Asset() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public Asset(Parcel in) {
        id = in.readString();
        externalId = in.readString();
        externalLink = in.readString();
        contentType = in.readString();
        type = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }

    /**
     * True when there is something to load: an externalId or an externalLink.
     */
    @JsonIgnore
    public boolean isValid() {
        return !TextUtils.isEmpty(externalId) || !TextUtils.isEmpty(externalLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(externalId);
        dest.writeString(externalLink);
        dest.writeString(contentType);
        dest.writeParcelable(type, 0);
    }

    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel source) {
            return new Asset(source);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };
}
