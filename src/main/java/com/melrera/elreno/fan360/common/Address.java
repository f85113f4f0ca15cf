/*
 * Holds a postal address whose district, country and type are reference terms, and gives it value
 * equality and an emptiness test. equals and hashCode look only at each term's key, so displays
 * and locale are ignored and two addresses with the same keys but different translations are equal
 * and hash alike. isEmpty is marked JsonIgnore so Jackson does not treat it as an "empty"
 * property.
 */
package com.melrera.elreno.fan360.common;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.AddressTypeCode;

public class Address extends CloneableObject<Address> {

    public String id;
    /**
     * isEmpty calls trim() on line1 and line2 without a null check, so these must stay non-null,
     * which the empty defaults ensure.
     */
    public String line1 = "";
    public String line2 = "";
    public String municipality;

    @ReferenceTypeCode
    public ReferenceTerm<String> district;
    public String postalCode;

    @ReferenceTypeCode
    public ReferenceTerm<String> country;
    @ReferenceTypeCode
    public ReferenceTerm<AddressTypeCode> type;
    public boolean preferred = false;

    public Address() {
    }

    public Address(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also returns false for a null argument.
        if (!(o instanceof Address)) {
            return false;
        } else {
            Address other = (Address) o;
            // Each field follows the same rule: both null counts as equal, exactly one null is
            // unequal, otherwise the values must be equal.
            if ((id == null && other.id != null) ||
                    (id != null && other.id == null) ||
                    id != null && other.id != null && !id.equals(other.id)) {
                return false;
            } else if ((line1 == null && other.line1 != null) ||
                    (line1 != null && other.line1 == null) ||
                    (line1 != null && other.line1 != null && !line1.equals(other.line1))) {
                return false;
            } else if ((line2 == null && other.line2 != null) ||
                    (line2 != null && other.line2 == null) ||
                    (line2 != null && other.line2 != null && !line2.equals(other.line2))) {
                return false;
            } else if ((municipality == null && other.municipality != null) ||
                    (municipality != null && other.municipality == null) ||
                    (municipality != null && other.municipality != null && !municipality.equals(other.municipality))) {
                return false;
            } else if ((district == null && other.district != null) ||
                    (district != null && other.district == null) ||
                    (district != null && other.district != null && !district.key.equals(other.district.key))) {
                return false;
            } else if ((postalCode == null && other.postalCode != null) ||
                    (postalCode != null && other.postalCode == null) ||
                    (postalCode != null && other.postalCode != null && !postalCode.equals(other.postalCode))) {
                return false;
            } else if ((country == null && other.country != null) ||
                    (country != null && other.country == null) ||
                    (country != null && other.country != null && !country.key.equals(other.country.key))) {
                return false;
            } else if ((type == null && other.type != null) ||
                    (type != null && other.type == null) ||
                    (type != null && other.type != null && !type.key.equals(other.type.key))) {
                return false;
            } else if (preferred != other.preferred) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals field by field with the 31 multiplier; null fields and null term keys add
        // 0. For example, a new Address() has null or empty fields and preferred false, so every
        // step adds 0 and the result is 0; with preferred true the last step gives 1.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (line1 != null ? line1.hashCode() : 0);
        result = 31 * result + (line2 != null ? line2.hashCode() : 0);
        result = 31 * result + (municipality != null ? municipality.hashCode() : 0);
        result = 31 * result + (district != null && district.key != null ? district.key.hashCode() : 0);
        result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
        result = 31 * result + (country != null && country.key != null ? country.key.hashCode() : 0);
        result = 31 * result + (type != null && type.key != null ? type.key.hashCode() : 0);
        result = 31 * result + (preferred ? 1 : 0);
        return result;
    }

    @JsonIgnore
    public boolean isEmpty() {
        // Whitespace-only text counts as empty because it is trimmed first, and TextUtils.isEmpty
        // accepts null. Any non-null district or country makes the address non-empty, even if the
        // term's key is null. id, type and preferred play no part.
        return TextUtils.isEmpty(line1.trim()) && TextUtils.isEmpty(line2.trim()) &&
                (municipality == null || TextUtils.isEmpty(municipality.trim())) && district == null &&
                (postalCode == null || TextUtils.isEmpty(postalCode.trim())) && country == null;
    }
}
