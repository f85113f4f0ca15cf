/*
 * A gallery item; the inherited equals and hashCode compare only BaseContent fields, never photos.
 */
package com.melrera.fan360;

import java.util.List;

public class GalleryContent extends BaseContent {
	
	public List<PhotoContent> photos;
}
