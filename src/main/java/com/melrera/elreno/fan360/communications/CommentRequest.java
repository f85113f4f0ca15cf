/*
 * Carries a comment request as a Communication subtype that can be passed between Android
 * components inside a Parcel. writeToParcel appends category, customerId, a presence flag with the
 * creation time, and deliveryScope after the base class fields. The Parcel constructor reads them
 * back in exactly that order, so the two methods must always change together. CREATOR is how the
 * platform rebuilds an instance through that constructor.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.CommDeliveryScopeTypeCode;

import java.util.Date;

/**
 * Information to be included in a comment request.
 */
public class CommentRequest extends Communication implements Parcelable {
    /**
     * The id of the customer this comment request belongs to
     */
    public String customerId = "";

    /**
     * The date this comment request was created
     */
    public Date createDate;

    /**
     * The recipient group of this comment request
     */
    @ReferenceTypeCode
    public ReferenceTerm<CommDeliveryScopeTypeCode> deliveryScope;

    /**
     * The category of this comment request
     */
    @ReferenceTypeCode
    public ReferenceTerm<String> category;

    public CommentRequest() {
        super();
    }

    public CommentRequest(Parcel in) {
        super(in);
        // Read right after super(in) has consumed the base fields, because writeToParcel writes
        // category first after the base data.
        category = in.readParcelable(ReferenceTerm.class.getClassLoader());
        customerId = in.readString();
        // A positive flag means a millisecond timestamp follows; with 0, createDate stays null and
        // no long is consumed, which keeps the later reads aligned.
        int createDateExists = in.readInt();
        if(createDateExists > 0){
            createDate = new Date(in.readLong());
        }
        deliveryScope = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(category, 0);
        dest.writeString(customerId);
        dest.writeInt(createDate == null ? 0 : 1);
        if(createDate != null) {
            dest.writeLong(createDate.getTime());
        }
        dest.writeParcelable(deliveryScope, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR; without it the platform cannot
     * rebuild a CommentRequest from a Parcel.
     */
    public static final Creator<CommentRequest> CREATOR = new Creator<CommentRequest>() {
        @Override
        public CommentRequest createFromParcel(Parcel source) {
            return new CommentRequest(source);
        }

        @Override
        public CommentRequest[] newArray(int size) {
            return new CommentRequest[size];
        }
    };
}
