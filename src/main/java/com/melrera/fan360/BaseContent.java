package com.melrera.fan360;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

/**
 * Represents base content.
 *
 */
public class BaseContent {

	public String id;
	
	public String brandId;
	
	public String name;
	
	public Date timestamp;
	
	public ContentType type;
	
	public String imageId;
	
	public String contentId;
	
	/**
	 * Checks if two base content objects are equal.
	 * 
	 * @param object
	 *            the object to check equality with
	 * @return if the base content objects are equal
	 */
	@Override
	@JsonIgnore
	public boolean equals(Object object) {
		// Classes are matched by name, so a subclass such as GalleryContent never equals a plain
		// BaseContent, and fields a subclass adds, like photos, are not compared.
		if (object != null && getClass().getName().equals(object.getClass().getName())) { // Sanity check
			BaseContent baseContent = (BaseContent) object;

			// For brandId, name, imageId and contentId, null and empty count as the same value;
			// timestamp and type match only when both are null or both are equal.
			if (!(
			// Check for id equality
			(id == null || id.equals(baseContent.id)) && (id == null || baseContent.id != null) && (id != null || baseContent.id == null)
					// Check for brandId equality
					&& (TextUtils.isEmpty(brandId) || brandId.equals(baseContent.brandId)) && (TextUtils.isEmpty(brandId) || !TextUtils.isEmpty(baseContent.brandId)) && (!TextUtils.isEmpty(brandId) || TextUtils.isEmpty(baseContent.brandId))
					// Check for name equality
					&& (TextUtils.isEmpty(name) || name.equals(baseContent.name)) && (TextUtils.isEmpty(name) || !TextUtils.isEmpty(baseContent.name)) && (!TextUtils.isEmpty(name) || TextUtils.isEmpty(baseContent.name))
					// Check for timestamp equality
					&& (timestamp == null || timestamp.equals(baseContent.timestamp)) && (timestamp == null || baseContent.timestamp != null) && (timestamp != null || baseContent.timestamp == null)
					// Check for type equality
					&& (type == null || type == baseContent.type) && (type == null || baseContent.type != null) && (type != null || baseContent.type == null)
					// Check for imageId equality
					&& (TextUtils.isEmpty(imageId) || imageId.equals(baseContent.imageId)) && (TextUtils.isEmpty(imageId) || !TextUtils.isEmpty(baseContent.imageId)) && (!TextUtils.isEmpty(imageId) || TextUtils.isEmpty(baseContent.imageId))
					// Check for contentId equality
					&& (TextUtils.isEmpty(contentId) || contentId.equals(baseContent.contentId)) && (TextUtils.isEmpty(contentId) || !TextUtils.isEmpty(baseContent.contentId)) && (!TextUtils.isEmpty(contentId) || TextUtils.isEmpty(baseContent.contentId)))) {
				// They are not the same
				return false;
			}
			
			// They are the same
			return true;
		} else {
			// Objects are different or null
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = id == null ? 0 : id.hashCode();
		result = 31 * result + (TextUtils.isEmpty(brandId) ? 0 : brandId.hashCode());
		result = 31 * result + (TextUtils.isEmpty(name) ? 0 : name.hashCode());
		result = 31 * result + (timestamp == null ? 0 : timestamp.hashCode());
		result = 31 * result + (type == null ? 0 : type.hashCode());
		result = 31 * result + (TextUtils.isEmpty(imageId) ? 0 : imageId.hashCode());
		result = 31 * result + (TextUtils.isEmpty(contentId) ? 0 : contentId.hashCode());
		return result;
	}
}
