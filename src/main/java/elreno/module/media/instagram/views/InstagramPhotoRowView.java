/*
 * Photo row that adds the media's low-resolution image below the shared base content. The base
 * update's result selects the path. After a rebind the image is cleared and reloaded from the URL.
 * With no rebind, a missing image is retried only once scrolling has stopped.
 */
package elreno.module.media.instagram.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.melrera.elreno.fan360.instagram.InstagramMedia;
import com.melrera.elreno.module.media.R;

import elreno.view.SimpleAssetImageView;

public class InstagramPhotoRowView extends InstagramBaseRowView {

    private SimpleAssetImageView mediaImage;

    public InstagramPhotoRowView(Context context) {
        this(context, null);
    }

    public InstagramPhotoRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstagramPhotoRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Found after the base constructor has already inflated the photo content layout.
        mediaImage = (SimpleAssetImageView) findViewById(R.id.instagramImage);
    }

    @Override
    protected int getContentResourceId() {
        // A constant, since the base constructor calls this before this class's fields are set.
        return R.layout.media_instagram_photo_content;
    }

    @Override
    public boolean update(InstagramMedia media, boolean isScrolling) {
        boolean updated = false;

        // false means the same media is already bound.
        if(!super.update(media, isScrolling)) {

            // if not a new media item update the image on scrolling stop
            if(!mediaImage.hasResult()) {
                if(!isScrolling) {
                    if (media.images != null && media.images.low_resolution != null && !TextUtils.isEmpty(media.images.low_resolution.url)) {
                        // This retry path starts a load without setting the image tag.
                        mediaImage.loadExternalAsset(Uri.parse(media.images.low_resolution.url), false);
                    }
                }
            }
        } else {
            // The base update calls the overridden clear, which already nulls the image tag.
            // Whenever a URL exists, the tag check therefore falls through and a reload is chosen.
            boolean loadMediaImage = true;
            if(media.images != null && media.images.low_resolution != null && !TextUtils.isEmpty(media.images.low_resolution.url)) {
                String curMediaImageUrl = (String) mediaImage.getTag();
                if(!TextUtils.isEmpty(curMediaImageUrl)) {
                    if(curMediaImageUrl.compareTo(media.images.low_resolution.url) == 0) {
                        if (mediaImage.hasResult()) {
                            loadMediaImage = false;
                        }
                    }
                }
            } else {
                // With no usable URL, the old image and its tag are removed.
                mediaImage.setTag(null);
                loadMediaImage = false;
                mediaImage.clearImageDrawable();
            }

            if (loadMediaImage) {
                mediaImage.clearImageDrawable();
            }

            if (!isScrolling) {
                if (loadMediaImage) {
                    // The tag is set only when a load actually starts, so a row bound while
                    // scrolling keeps a null tag.
                    mediaImage.setTag(media.images.low_resolution.url);
                    mediaImage.loadExternalAsset(Uri.parse(media.images.low_resolution.url), false);
                }
            }

            updated = true;
        }
        return updated;
    }

    @Override
    public void clear() {
        super.clear();
        // Resets only the tag; the drawable is cleared by the update path.
        mediaImage.setTag(null);
    }
}
