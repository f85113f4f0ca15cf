/*
 * Describes a link from one organization to another: ids, name, mnemonic, a category reference,
 * relation type, direction and an icon resource id. It implements Parcelable, so it can travel
 * through an Android Parcel. writeToParcel and the Parcel constructor must touch the fields in the
 * same order with matching types. CREATOR rebuilds instances from a Parcel through that
 * constructor.
 */
package com.melrera.elreno.fan360.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;

public class OrganizationRelationship implements Parcelable {

    /**
     * Android looks up this static CREATOR to unmarshal instances; newArray allocates a typed
     * array of null slots.
     */
    public static final Parcelable.Creator<OrganizationRelationship> CREATOR = new Parcelable.Creator<OrganizationRelationship>() {
        @Override
        public OrganizationRelationship createFromParcel(Parcel source) {
            return new OrganizationRelationship(source);
        }

        @Override
        public OrganizationRelationship[] newArray(int size) {
            return new OrganizationRelationship[size];
        }
    };
    public String id = "";
    public String organizationId = "";
    public String name = "";
    public String mnemonic = "";

    @ReferenceTypeCode
    public ReferenceTerm<String> category;

    public String relationType = "";
    public String direction = "";

    public int iconResourceId;

    /**
     * A no-argument constructor stays available for code that instantiates the class without a
     * Parcel, since another constructor is declared.
     */
    public OrganizationRelationship() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    public OrganizationRelationship(Parcel source) {
        id = source.readString();
        organizationId = source.readString();
        name = source.readString();
        mnemonic = source.readString();
        // writeParcelable only accepts a Parcelable, so ReferenceTerm must implement it. Its class
        // loader is passed so the parcel can find that class.
        category = source.readParcelable(ReferenceTerm.class.getClassLoader());
        relationType = source.readString();
        direction = source.readString();
        iconResourceId = source.readInt();
    }

    /**
     * Ignoring the accessor makes Jackson drop the whole iconResourceId property, the public field
     * included.
     */
    @JsonIgnore
	public int getIconResourceId() {
		return iconResourceId;
	}

	@JsonIgnore
	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
        dest.writeString(organizationId);
        dest.writeString(name);
        dest.writeString(mnemonic);
        dest.writeParcelable(category,0);
        dest.writeString(relationType);
        dest.writeString(direction);
		dest.writeInt(iconResourceId);
	}
}
