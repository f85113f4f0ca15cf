package elreno.util;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Helpers for sizing the bitmaps that are requested and decoded.
 */
public final class BitmapUtil {

    /**
     * Images are requested at no more than this screen density; denser screens ask for
     * proportionally smaller images.
     */
    private static final float MAX_IMAGE_DENSITY = 2.0f;

    private BitmapUtil() {
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth by reqHeight. The
     * options must hold the bounds from an inJustDecodeBounds pass.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The factor applied to a view's pixel size when its image is requested. 0 means no scaling,
     * which is the case up to MAX_IMAGE_DENSITY; an xxhdpi screen (3.0) gives 2/3.
     */
    public static float getImageScalingFactor(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return density > MAX_IMAGE_DENSITY ? MAX_IMAGE_DENSITY / density : 0.0f;
    }
}
