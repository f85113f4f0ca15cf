/*
 * Fetches a venue map as a PNG through the content asset service. The response translator does any
 * downscaling, and the venue map cache holds the results. The cache key joins URL, width, height
 * and cache type, so each requested size is cached separately.
 */
package elreno.module.venue.map;

import com.melrera.fan360.ImageCropType;

import java.util.HashMap;
import java.util.Map;

import elreno.cache.CacheManager;
import elreno.manager.ServiceManager;
import elreno.service.ContentAssetService;
import elreno.service.ServiceCallback;
import elreno.service.provider.Fan360ServiceProvider;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;
import elreno.task.Task;

public class VenueMapServiceProvider extends Fan360ServiceProvider implements VenueMapService {
	///////////////////////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////////////////////

	@Override
	@SuppressWarnings("unchecked")
	public void getVenueMapBitmap(String URL, int height, int width, ServiceCallback<VenueMapImage> callback) {
		HttpServiceTaskDelegate<VenueMapImage> requestDelegate = newGetDelegate(MIMEType.IMAGE_PNG);
		requestDelegate.responseTranslator = new VenueMapResponseTransator(height, width);

		ContentAssetService contentAssetService = ServiceManager.getDefault().getContentAssetService();
		// For URL "m", width 800 and height 600 the key is "m_800_600VENUEMAP"; the type name
		// follows the height with no separator.
		String cacheKey = new StringBuilder().append(URL).append("_").append(width).append("_").append(height).append(HttpServiceCacheTask.CacheType.VENUEMAP.name()).toString();

		Map<HttpServiceCacheTask.CacheType, CacheManager<?>> cacheManagers = new HashMap<HttpServiceCacheTask.CacheType, CacheManager<?>>();
		cacheManagers.put(HttpServiceCacheTask.CacheType.VENUEMAP, VenueMapUtil.getVenueMapCache());

		HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(cacheKey, HttpServiceCacheTask.CacheType.VENUEMAP, cacheManagers);

		// The size passed here is 0 by 0; the requested size reaches only the translator.
		Task<VenueMapImage> task = contentAssetService.getAssetBitmapTask(URL, 0, 0, ImageCropType.CENTER, requestDelegate, cacheCriteria);
		// When no task is returned, nothing runs and the callback is not called.
		if (task != null) {
			SimpleAsyncCallbackTask<VenueMapImage> callbackTask = new SimpleAsyncCallbackTask<VenueMapImage>(task);
			callbackTask.execute(callback);
		}
	}

}
