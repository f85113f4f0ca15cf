package elreno.domain;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * This class represents a single image, held as a bitmap and/or as a URI.
 *
 */
public class Image {

    /**
     * The URI of the image.
     */
    public Uri imageUrl;
    /**
     * The image representation.
     */
    public Bitmap image;
}
