/*
 * Turns an HTTP response into a VenueMapImage. JSON bodies go through the inherited JSON
 * translation, and anything else is decoded as an image, downsampled when a positive target size
 * was given. Errors, a null body, a failed decode or running out of memory all yield null.
 */
package elreno.module.venue.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;

import elreno.service.task.HttpServiceTaskDelegate;
import elreno.util.BitmapUtil;

public class VenueMapResponseTransator extends HttpServiceTaskDelegate.JsonResponseTranslator<VenueMapImage> {
    private int mDesiredWidth = 0;
    private int mDesiredHeight = 0;

    /**
     * Takes height before width, the reverse of the field order.
     */
    public VenueMapResponseTransator(int desiredHeight, int desiredWidth) {
        super(VenueMapImage.class);
        mDesiredHeight = desiredHeight;
        mDesiredWidth = desiredWidth;
    }

    @Override
    public VenueMapImage translateContent(List<String> contentTypes, byte[] content, boolean hasErrors) {
        VenueMapImage venueMap = new VenueMapImage();
        if (!hasErrors && content != null) {
            boolean isJson = false;
            for (String contentType : contentTypes) {
                if (contentType.equalsIgnoreCase("application/json")) {
                    isJson = true;
                    break;
                }
            }

            if (!isJson) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass only reads the image bounds, and the sample size derived from
                // them makes the second decode smaller; scaleFactor records it, so an inSampleSize
                // of 4 gives 0.25. Without a positive width and height, the image decodes at full
                // size and the initial sizes and scale factor stay 0.
                if (mDesiredWidth > 0 && mDesiredHeight > 0) {
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeByteArray(content, 0, content.length, options);
                    venueMap.initialHeight = options.outHeight;
                    venueMap.initialWidth = options.outWidth;

                    options.inSampleSize = BitmapUtil.calculateInSampleSize(options, mDesiredWidth, mDesiredHeight);
                    venueMap.scaleFactor = 1.0f / options.inSampleSize;

                    options.inJustDecodeBounds = false;
                }
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, options);
                    if (bitmap != null) {
                        venueMap.setBitmap(bitmap);
                    } else {
                        venueMap = null;
                    }
                }
                catch(OutOfMemoryError oom) {
                    venueMap = null;
                }
            }
            else {
                // Decodes the body with the platform default charset.
                String jsonString = new String(content);
                venueMap = translateJSON(jsonString);
            }

        }
        else {
            venueMap = null;
        }
        return venueMap;
    }
}
