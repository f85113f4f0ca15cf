/*
 * Gallery card that shows the gallery's own image or, failing that, the first photo's thumbnail.
 */
package elreno.module.media.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melrera.fan360.GalleryContent;

public class TopGalleryCardView extends TopContentCardView<GalleryContent> {

    public TopGalleryCardView(Context context) {
        super(context);
    }

    public TopGalleryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopGalleryCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();

        GalleryContent data = getData();
        String imageId = data.imageId;
        // Falls back to the first photo only when imageId is empty; photos must be non-null here,
        // and an empty list leaves no image id.
        if (TextUtils.isEmpty(imageId) && data.photos.size() > 0) {
            imageId = data.photos.get(0).thumbnailId;
        }

        // With no id at all, nothing is loaded.
        if (!TextUtils.isEmpty(imageId)) {
            mAssetImageView.loadAsset(imageId);
        }
    }
}
