/*
 * Base model for items shown to a customer, holding string-keyed title and message maps, an
 * optional start and end date, a status and an optional asset. writeToParcel flattens id, the two
 * maps as Bundles, the flagged dates, status and asset in a fixed order, and the Parcel
 * constructor reads them back in the same order. Subclasses call super first and append their own
 * fields after these. isValid, isNew and isExpired are evaluated against the current clock each
 * time they are called, so their answer can change between calls.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Communication implements Parcelable {
    public String id = "";

    @LocalizedStrings
    public Map<String, String> title = Collections.emptyMap();

    @LocalizedStrings
    public Map<String, String> message = Collections.emptyMap();

    public Date startDate;

    public Date endDate;

    @ReferenceTypeCode
    public ReferenceTerm<CustomerCommunicationStatusTypeCode> status;

    public Asset asset;

    public Communication() {}

    public Communication(Parcel in){
        id = in.readString();
        // A fresh HashMap replaces the immutable empty default map, which would reject put.
        title = new HashMap<>();
        Bundle titleBundle = in.readBundle();
        for (String key : titleBundle.keySet()) {
            title.put(key, titleBundle.getString(key));
        }
        message = new HashMap<>();
        Bundle messageBundle = in.readBundle();
        for (String key : messageBundle.keySet()) {
            message.put(key, messageBundle.getString(key));
        }
        // startDate is rebuilt only when the writer marked it present, as with endDate.
        int startDateExists = in.readInt();
        if(startDateExists > 0){
            startDate = new Date(in.readLong());
        }
        int endDateExists = in.readInt();
        if(endDateExists > 0){
            endDate = new Date(in.readLong());
        }
        status = in.readParcelable(ReferenceTerm.class.getClassLoader());
        // Read last with Asset's class loader, mirroring the final write; a null asset written as
        // a null parcelable comes back as null.
        asset = in.readParcelable(Asset.class.getClassLoader());
    }

    /**
     *
     * @return The offer/message has an asset
     */
    @JsonIgnore
    public boolean hasAsset() {
        // Both conditions are needed: a missing asset and an asset that fails its own isValid
        // check are both reported as having no asset.
        return asset != null && asset.isValid();
    }

    /**
     * Checks whether the {@code Communication} item is presentable to the user.
     *
     * @return {@code true} if {@link Communication#endDate} hasn't passed, {@link Communication#startDate} has already started, and
     * {@link Communication#status} is set and isn't {@link com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode#SUBMITTED}
     * or {@link com.melrera.elreno.fan360.enums.CustomerCommunicationStatusTypeCode#DISMISSED}; {@code false} otherwise.
     */
    @JsonIgnore
    public boolean isValid() {
        // startDate must be strictly before now, so a null startDate always makes the item
        // invalid, while a null endDate never expires it. For example, start one hour ago, end
        // tomorrow and status UNREAD gives true; the same dates with DISMISSED or SUBMITTED give
        // false.
        Date now = new Date();
        return startDate != null && startDate.before(now)
                && !isExpired()
                && status != null && status.key != null
                && status.key != CustomerCommunicationStatusTypeCode.DISMISSED
                && status.key != CustomerCommunicationStatusTypeCode.SUBMITTED;
    }

    /**
     * Message/offer has not been read yet.
     */
    @JsonIgnore
    public boolean isNew() {
        // Returns false rather than throwing when status or its key is missing.
        return status != null && status.key != null && status.key == CustomerCommunicationStatusTypeCode.UNREAD;
    }


    @JsonIgnore
    public boolean isExpired() {
        Date now = new Date();
        // An endDate exactly equal to now already counts as expired, because the check is !after
        // rather than before.
        return endDate != null && !endDate.after(now);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // title and message must be non-null here; each entry is copied into a Bundle so the map
        // can be written as a single Bundle.
        Bundle titleBundle = new Bundle();
        for (String key : title.keySet()) {
            titleBundle.putString(key, title.get(key));
        }
        dest.writeBundle(titleBundle);
        Bundle messageBundle = new Bundle();
        for (String key : message.keySet()) {
            messageBundle.putString(key, message.get(key));
        }
        dest.writeBundle(messageBundle);
        // 1 marks that a startDate long follows, 0 that it was null.
        dest.writeInt(startDate == null ? 0 : 1);
        if(startDate != null) {
            dest.writeLong(startDate.getTime());
        }
        dest.writeInt(endDate == null ? 0 : 1);
        if(endDate != null) {
            dest.writeLong(endDate.getTime());
        }
        // A null status is written as a null parcelable, and the constructor's readParcelable then
        // returns null for it.
        dest.writeParcelable(status, 0);
        dest.writeParcelable(asset, 0);
    }

    /**
     * Rebuilds only the base type; each subclass declares its own CREATOR so that its extra fields
     * are read.
     */
    public static final Creator<Communication> CREATOR = new Creator<Communication>() {
        @Override
        public Communication createFromParcel(Parcel source) {
            return new Communication(source);
        }

        @Override
        public Communication[] newArray(int size) {
            return new Communication[size];
        }
    };
}
