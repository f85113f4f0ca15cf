/*
 * Holds a decoded venue map bitmap with its original and scaled sizes, the downscale factor and
 * the key under which the bitmap is cached; the bitmap itself is left out of JSON.
 */
package elreno.module.venue.map;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class VenueMapImage {
    @JsonIgnore
    public Bitmap bitmap;
    public int scaledHeight;
    public int scaledWidth;
    public int initialHeight;
    public int initialWidth;
    public float scaleFactor;
    public String bitmapId;

    public VenueMapImage() {

    }

    public VenueMapImage(VenueMapImage venueMap) {
        bitmap = Bitmap.createBitmap(venueMap.bitmap);
        initialHeight = venueMap.initialHeight;
        initialWidth = venueMap.initialWidth;
        scaledHeight = venueMap.scaledHeight;
        scaledWidth = venueMap.scaledWidth;
        scaleFactor = venueMap.scaleFactor;
        bitmapId = venueMap.bitmapId;
    }

    @JsonIgnore
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        scaledHeight = bitmap.getHeight();
        scaledWidth = bitmap.getWidth();
        // The bitmap's toString becomes its cache key, and the scaled size is read from the bitmap
        // itself.
        bitmapId = bitmap.toString();
    }
}
