/*
 * Holds a key of generic type plus localized display strings and a locale, and can be sent through
 * an Android Parcel. writeToParcel writes the key, then the displays as a Bundle, then the locale.
 * The Parcel constructor reads them back in the same order, so the two must be changed together.
 * CREATOR builds terms through that constructor.
 */
package com.melrera.elreno.fan360.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melrera.elreno.fan360.annotation.LocalizedStrings;
import com.melrera.elreno.fan360.annotation.OverrideType;
import com.melrera.elreno.fan360.domain.CloneableObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Specifies a vocabulary term and translations.
 */
public class ReferenceTerm<T> extends CloneableObject<ReferenceTerm<T>> implements Parcelable {

    @OverrideType(objCType = "NSString")
    public T key;
    @LocalizedStrings
    public Map<String, String> displays = Collections.emptyMap();
    public String locale = "";

    public ReferenceTerm() {
    }

    public ReferenceTerm(T key) {
        this.key = key;
    }

    public ReferenceTerm(Parcel in) {
        // The cast is unchecked: the key comes back as whatever runtime type was written, and it
        // must be a type Parcel.writeValue supports.
        this.key = (T) in.readValue(getClass().getClassLoader());
        // Replaces the immutable empty default so that put can be called.
        displays = new HashMap<>();
        Bundle display = in.readBundle();
        for (String k : display.keySet()) {
            displays.put(k, display.getString(k));
        }
        locale = in.readString();
    }

    public static final Parcelable.Creator<ReferenceTerm<?>> CREATOR
            = new Parcelable.Creator<ReferenceTerm<?>>() {
        @Override
        public ReferenceTerm<?> createFromParcel(Parcel in) {
            return new ReferenceTerm<>(in);
        }

        @Override
        public ReferenceTerm<?>[] newArray(int size) {
            return new ReferenceTerm<?>[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.key);
        // The map is copied into a Bundle because the Parcel carries displays as a Bundle.
        Bundle display = new Bundle();
        for (String key : displays.keySet()) {
            display.putString(key, displays.get(key));
        }
        out.writeBundle(display);
        out.writeString(locale);
    }
}
