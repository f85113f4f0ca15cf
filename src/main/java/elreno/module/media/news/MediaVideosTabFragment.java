/*
 * Feeds the shared paged list with videos by combining the approaches of its sibling tabs. The
 * request carries the device's current longitude and latitude, and each VideoContent in the reply
 * is wrapped in a MediaFull, in order, before the list reaches the caller's callback.
 */
package elreno.module.media.news;

import android.location.Location;

import com.melrera.fan360.MediaFull;
import com.melrera.fan360.VideoContent;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.LocalLocationManager;
import elreno.module.media.MediaServiceManager;
import elreno.service.ServiceCallback;

public class MediaVideosTabFragment extends BaseMediaRecyclerTabFragment {

    @Override
    int getNoDataImageResource() {
        return R.drawable.media_no_videos_icon;
    }

    @Override
    void loadMedia(final ServiceCallback<List<MediaFull>> callback, int offset, int limit) {
        LocalLocationManager localLocationManager = ElrenoProxy.getInstance().getLocalLocationManager();
        // Longitude and latitude default to 0 when no location manager or current fix is
        // available, and the request is sent either way.
        double lon = 0;
        double lat = 0;
        if (localLocationManager != null) {
            Location location = localLocationManager.getCurrentLocation();
            if (location != null) {
                lon = location.getLongitude();
                lat = location.getLatitude();
            }
        }
        ServiceCallback<List<VideoContent>> wrapperCallback = new ServiceCallback<List<VideoContent>>() {
            @Override
            public void onSuccess(List<VideoContent> result) {
                // A new list is built for every reply. An empty reply gives an empty list, which
                // the base fragment treats as no data or as the end of paging.
                List<MediaFull> convertedList = new ArrayList<>();
                for (VideoContent videoContent : result) {
                    convertedList.add(new MediaFull(videoContent));
                }
                callback.onSuccess(convertedList);
            }
        };
        MediaServiceManager.getDefault().getMediaContentService().getVideosForCurrentBrand(lon, lat, offset, limit, wrapperCallback, true);
    }
}
