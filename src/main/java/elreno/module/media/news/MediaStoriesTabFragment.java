/*
 * Feeds the shared paged list with stories. The current brand's stories are fetched at the given
 * offset and limit, each StoryContent is wrapped in a MediaFull in the order received, and the
 * converted list goes to the caller's callback.
 */
package elreno.module.media.news;

import com.melrera.fan360.MediaFull;
import com.melrera.fan360.StoryContent;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;
import java.util.List;

import elreno.module.media.MediaServiceManager;
import elreno.service.ServiceCallback;

public class MediaStoriesTabFragment extends BaseMediaRecyclerTabFragment {

    @Override
    int getNoDataImageResource() {
        // Uses the same empty-state icon as the galleries tab.
        return R.drawable.media_no_photos_icon;
    }

    @Override
    void loadMedia(final ServiceCallback<List<MediaFull>> callback, int offset, int limit) {
        ServiceCallback<List<StoryContent>> wrapperCallback = new ServiceCallback<List<StoryContent>>() {
            @Override
            public void onSuccess(List<StoryContent> result) {
                List<MediaFull> convertedList = new ArrayList<>();
                for (StoryContent storyContent : result) {
                    convertedList.add(new MediaFull(storyContent));
                }
                callback.onSuccess(convertedList);
            }
        };
        MediaServiceManager.getDefault().getMediaContentService().getStoriesForCurrentBrand(offset, limit, wrapperCallback, true);
    }

}
