/*
 * Adds an informational message's creation date, delivery scope, priority, category and follow
 * link on top of the Communication fields. The Parcel constructor reads these after super(in), in
 * the same order that writeToParcel writes them after super.writeToParcel, so any reordering
 * breaks round trips. CREATOR lets the platform rebuild instances from a Parcel.
 */
package com.melrera.elreno.fan360.communications;

import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.CommDeliveryScopeTypeCode;
import com.melrera.elreno.fan360.enums.InformationalPriorityTypeCode;

import java.util.Date;

public class InformationalMessage extends Communication implements Parcelable {
    public Date createDate;

    @ReferenceTypeCode
    public ReferenceTerm<CommDeliveryScopeTypeCode> deliveryScope;

    @ReferenceTypeCode
    public ReferenceTerm<InformationalPriorityTypeCode> priority;

    @ReferenceTypeCode
    public ReferenceTerm<String> category;

    /**
     * Defaults to an empty string rather than null, so writeString writes an empty value when no
     * link is set.
     */
    public String followLink = "";

    public InformationalMessage() {}

    public InformationalMessage(Parcel in){
        super(in);
        // A value of 1 means a millisecond timestamp follows; 0 leaves createDate null without
        // consuming a long.
        int createDateExists = in.readInt();
        if(createDateExists > 0){
            createDate = new Date(in.readLong());
        }
        // The three reference terms are read in the same order as they are written: deliveryScope,
        // priority, then category.
        deliveryScope = in.readParcelable(ReferenceTerm.class.getClassLoader());
        priority = in.readParcelable(ReferenceTerm.class.getClassLoader());
        category = in.readParcelable(ReferenceTerm.class.getClassLoader());
        // Read last, matching the final writeString in writeToParcel.
        followLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(createDate == null ? 0 : 1);
        if(createDate != null) {
            dest.writeLong(createDate.getTime());
        }
        dest.writeParcelable(deliveryScope, 0);
        dest.writeParcelable(priority, 0);
        dest.writeParcelable(category, 0);
        dest.writeString(followLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Without this CREATOR, unparcelling would go through Communication's CREATOR and lose the
     * fields added here.
     */
    public static final Creator<InformationalMessage> CREATOR = new Creator<InformationalMessage>() {
        @Override
        public InformationalMessage createFromParcel(Parcel source) {
            return new InformationalMessage(source);
        }

        @Override
        public InformationalMessage[] newArray(int size) {
            return new InformationalMessage[size];
        }
    };
}
