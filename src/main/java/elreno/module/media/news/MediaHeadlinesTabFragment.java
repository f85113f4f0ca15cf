/*
 * Feeds the shared paged list with headline media for the current brand, sending the device's
 * current longitude and latitude along with the paging offset and limit. The caller's callback
 * goes straight to the service, since the service already returns MediaFull items.
 */
package elreno.module.media.news;

import android.location.Location;

import com.melrera.fan360.MediaFull;
import com.melrera.elreno.module.media.R;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.LocalLocationManager;
import elreno.module.media.MediaServiceManager;
import elreno.service.ServiceCallback;

public class MediaHeadlinesTabFragment extends BaseMediaRecyclerTabFragment {

    @Override
    int getNoDataImageResource() {
        return R.drawable.media_no_news_icon;
    }

    @Override
    void loadMedia(ServiceCallback<List<MediaFull>> callback, int offset, int limit) {
        LocalLocationManager localLocationManager = ElrenoProxy.getInstance().getLocalLocationManager();
        // Both coordinates stay 0 when there is no location manager or it has no current fix, and
        // the request is still made.
        double lon = 0;
        double lat = 0;
        if (localLocationManager != null) {
            Location location = localLocationManager.getCurrentLocation();
            if (location != null) {
                lon = location.getLongitude();
                lat = location.getLatitude();
            }
        }
        MediaServiceManager.getDefault().getMediaContentService().getMediaForCurrentBrand(lon, lat, offset, limit, callback, true);
    }

}
