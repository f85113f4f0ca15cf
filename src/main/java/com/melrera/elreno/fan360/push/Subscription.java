/*
 * Push subscription whose equality and hash depend only on the key of its name term, so a set or
 * map treats two subscriptions with the same key as one, whatever their topicKey.
 */
package com.melrera.elreno.fan360.push;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;

public class Subscription {

    @ReferenceTypeCode
    public ReferenceTerm<String> name;

    public String topicKey;

    @JsonIgnore
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Subscription)) {
            return false;
        }

        Subscription sub = (Subscription) o;
        // Equality needs a non-empty key on this side and a non-null name on the other side. Two
        // subscriptions whose names both hold key "a" are equal.
        return (name != null && !TextUtils.isEmpty(name.key) && sub.name != null && name.key.equals(sub.name.key));
    }

    @Override
    public int hashCode() {
        return (name != null && name.key != null) ? name.key.hashCode() : 0;
    }

}
