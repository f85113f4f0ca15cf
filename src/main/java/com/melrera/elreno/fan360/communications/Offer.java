package com.melrera.elreno.fan360.communications;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.OfferStatusTypeCode;
import com.melrera.elreno.fan360.enums.OfferTypeTypeCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class models a single offer from the web service response
 */
public class Offer extends Communication implements Parcelable {
    @ReferenceTypeCode
    public ReferenceTerm<OfferTypeTypeCode> type;

    @ReferenceTypeCode
    public ReferenceTerm<OfferStatusTypeCode> offerStatus;

    @LocalizedStrings
    public Map<String, String> instructions = Collections.emptyMap();

    @LocalizedStrings
    public Map<String, String> terms = Collections.emptyMap();

    public OfferCode code;

    public Integer customerRedemptionLimit = 0;

    public Map<String, Double> price = Collections.emptyMap();


    public Offer() {}

    /**
     * Parcel order differs from field declaration order: instructions, terms, price, code, limit,
     * type, offerStatus. It must stay identical to writeToParcel.
     */
    public Offer(Parcel in){
        super(in);
        instructions = new HashMap<>();
        Bundle instructionsBundle = in.readBundle();
        for (String key : instructionsBundle.keySet()) {
            instructions.put(key, instructionsBundle.getString(key));
        }
        terms = new HashMap<>();
        Bundle termsBundle = in.readBundle();
        for (String key : termsBundle.keySet()) {
            terms.put(key, termsBundle.getString(key));
        }
        price = new HashMap<>();
        Bundle priceBundle = in.readBundle();
        for (String key : priceBundle.keySet()) {
            price.put(key, priceBundle.getDouble(key));
        }
        code = in.readParcelable(OfferCode.class.getClassLoader());
        // After a round trip the limit is always a plain int value, never null.
        customerRedemptionLimit = in.readInt();
        type = in.readParcelable(ReferenceTerm.class.getClassLoader());
        offerStatus = in.readParcelable(ReferenceTerm.class.getClassLoader());
    }

    /**
     * Return whether or not an offer's status is {@link OfferStatusTypeCode#ORDERED} or {@link OfferStatusTypeCode#REDEEMED}.
     *
     * @return True or false.
     */
    @JsonIgnore
    public boolean isPurchased() {
        // Both ORDERED and REDEEMED count as purchased. A null status or key does not.
        return offerStatus != null && offerStatus.key != null &&
                (offerStatus.key == OfferStatusTypeCode.REDEEMED || offerStatus.key == OfferStatusTypeCode.ORDERED);
    }

    /**
     * Return whether or not this is a valid {@code Offer} object. Validity determination is based on three criteria:
     *
     * <ul>
     *     <li>Checks against {@link Communication}'s validity requirements</li>
     *     <li>The {@code Offer} {@link #offerStatus} is set.</li>
     *     <li>The {@code Offer} is not {@link OfferStatusTypeCode#REDEEMED} with a redemption limit of one.</li>
     * </ul>
     *
     * @return {@code true} if it falls within validity, {@code false} otherwise
     */
    @Override
    @JsonIgnore
    public boolean isValid() {
        // Unlike isRedeemable, a null offerStatus makes the offer invalid. For example, REDEEMED
        // with limit 1 is invalid, but REDEEMED with the default limit 0 or a limit of 2 stays
        // valid. The Integer limit is unboxed for the comparison, so it must not be null.
        boolean valid = super.isValid();
        return valid && offerStatus != null && offerStatus.key != null &&
                !(offerStatus.key == OfferStatusTypeCode.REDEEMED && customerRedemptionLimit == 1);
    }

    /**
     * Returns the ability to redeem the offer by checking for values in {@link #customerRedemptionLimit} and {@link #offerStatus}.
     *
     * @return {@code true} if {@link #customerRedemptionLimit} != 1 or {@link #offerStatus} != {@link OfferStatusTypeCode#REDEEMED};
     * {@code false} otherwise.
     */
    @JsonIgnore
    public boolean isRedeemable() {
        // False only when the limit is exactly 1 and the status is REDEEMED. A missing status or
        // key counts as redeemable.
        return customerRedemptionLimit != 1 || offerStatus == null
                || offerStatus.key == null || offerStatus.key != OfferStatusTypeCode.REDEEMED;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle instructionsBundle = new Bundle();
        for (String key : instructions.keySet()) {
            instructionsBundle.putString(key, instructions.get(key));
        }
        dest.writeBundle(instructionsBundle);
        Bundle termsBundle = new Bundle();
        for (String key : terms.keySet()) {
            termsBundle.putString(key, terms.get(key));
        }
        dest.writeBundle(termsBundle);
        Bundle priceBundle = new Bundle();
        for (String key : price.keySet()) {
            // putDouble unboxes each price value, so the map must hold no null values.
            priceBundle.putDouble(key, price.get(key));
        }
        dest.writeBundle(priceBundle);
        dest.writeParcelable(code, 0);
        // customerRedemptionLimit is unboxed here and must be non-null.
        dest.writeInt(customerRedemptionLimit);
        dest.writeParcelable(type, 0);
        dest.writeParcelable(offerStatus, 0);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
