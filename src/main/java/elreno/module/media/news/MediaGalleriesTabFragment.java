/*
 * Feeds the shared paged list with photo galleries. It asks the media content service for the
 * current brand's galleries at the given offset and limit, wraps each GalleryContent in a
 * MediaFull in the order received, and hands the converted list to the caller's callback.
 */
package elreno.module.media.news;

import com.melrera.fan360.GalleryContent;
import com.melrera.fan360.MediaFull;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;
import java.util.List;

import elreno.module.media.MediaServiceManager;
import elreno.service.ServiceCallback;

public class MediaGalleriesTabFragment extends BaseMediaRecyclerTabFragment {

    @Override
    int getNoDataImageResource() {
        return R.drawable.media_no_photos_icon;
    }

    @Override
    void loadMedia(final ServiceCallback<List<MediaFull>> callback, int offset, int limit) {
        ServiceCallback<List<GalleryContent>> wrapperCallback = new ServiceCallback<List<GalleryContent>>() {
            @Override
            public void onSuccess(List<GalleryContent> result) {
                List<MediaFull> convertedList = new ArrayList<>();
                for (GalleryContent galleryContent : result) {
                    convertedList.add(new MediaFull(galleryContent));
                }
                callback.onSuccess(convertedList);
            }
        };

        MediaServiceManager.getDefault().getMediaContentService().getGalleriesForCurrentBrand(offset, limit, wrapperCallback, true);
    }

}
