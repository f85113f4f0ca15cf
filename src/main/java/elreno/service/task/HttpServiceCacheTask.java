/*
 * Wraps an HttpServiceTask with a read-through cache. execute() answers from the cache when a
 * valid entry exists; otherwise it runs the request and stores the raw response, and after a
 * failed request other than a 401 it tries the cache once more. The cache manager for a CacheType
 * comes from typeMap, which the constructor builds from ElrenoProxy defaults overlaid with any
 * managers in the criteria. Results and errors are read through the Task getters after execute().
 */
package elreno.service.task;

import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elreno.ElrenoProxy;
import elreno.cache.CacheManager;
import elreno.cache.CachePolicy;
import elreno.task.Task;
import elreno.task.TaskError;

public class HttpServiceCacheTask<T> implements Task<T> {

	private final static String TAG = "HttpServiceCacheTask";
	private HttpServiceTask<T> mServiceTask;
	private HttpServiceTaskDelegate<T> mDelegate;
	private CacheCriteria mCacheCriteria;
	private T result;
	/**
	 * Only JSON and BITMAP get default managers; any other type has an entry only if the criteria
	 * supplies one, and without an entry the task neither reads nor writes the cache.
	 */
	private Map<CacheType, CacheManager<?>> typeMap = new HashMap<CacheType, CacheManager<?>>();

	public HttpServiceCacheTask(HttpServiceTaskDelegate<T> delegate, CacheCriteria criteria) {
		if (delegate == null)
			throw new IllegalArgumentException("Task delegate is null.");
		if (criteria == null)
			throw new IllegalArgumentException("Cache criteria is null.");

		this.mDelegate = delegate;
		this.mCacheCriteria = criteria;

		// Build typeMap to be able to select proper cache manager
		// from cacheType
		ElrenoProxy proxy = ElrenoProxy.getInstance();
		// The two-argument CacheCriteria constructor passes null here, so the defaults apply.
		if (criteria.typeMap == null || criteria.typeMap.isEmpty()) {
			// default for json and bitmap
			typeMap.put(CacheType.JSON, proxy.getStringCacheManager());
			typeMap.put(CacheType.BITMAP, proxy.getBitmapCacheManager());
		} else {
			// with custom, put default if not overloaded
			if (!criteria.typeMap.containsKey(CacheType.JSON))
				typeMap.put(CacheType.JSON, proxy.getStringCacheManager());
			if (!criteria.typeMap.containsKey(CacheType.BITMAP))
				typeMap.put(CacheType.BITMAP, proxy.getBitmapCacheManager());
			// putAll runs last, so a manager supplied for JSON or BITMAP replaces the default one.
			typeMap.putAll(criteria.typeMap);
		}
	}

	@Override
	public void execute() {
		// Setting cacheRefresh skips this first read and forces a network request.
		if (!mCacheCriteria.cacheRefresh)
			result = getFromCache();

		// A null result covers a cache miss, an expired entry, a cached body that failed to
		// translate, or a skipped read.
		if (result == null) {
			mServiceTask = new HttpServiceTask<T>(mDelegate);
			mServiceTask.execute();

			if (mServiceTask.hasResult()) {
				result = mServiceTask.getResult();
				// Caching happens only on success, so a failed response never overwrites a cached
				// entry.
				cacheResponse(mServiceTask);
			} else {
				if (mServiceTask.hasErrors()) {
					// On a 401 the method stops with result still null and mServiceTask kept, so
					// getErrors reports the failure and no cached data is returned.
					for (TaskError error : mServiceTask.getErrors())
						if (error.getCode() == 401)
							return;
				}
				// Check if stale data is available to return
				result = getFromCache();

				if (result != null)
					mServiceTask = null;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void cacheResponse(HttpServiceTask<T> serviceTask) {
		// Cache the http service task response
		CacheManager<T> cacher = (CacheManager<T>) typeMap.get(mCacheCriteria.cacheType);
		if (cacher == null)
			return;

		if (mCacheCriteria.cacheType == CacheType.JSON) {
			// When cachePersistable is false the entry is stored through putNonPersist instead of
			// put.
			if (mCacheCriteria.cachePersistable) {
				// For JSON the raw response bytes are stored as a String, not the translated
				// object, and getFromCache translates them again; the unchecked cast lets that
				// String pass through the generic CacheManager.
				cacher.put(mCacheCriteria.cacheKey, (T) new String(mServiceTask.getResponseContent()));
			} else {
				cacher.putNonPersist(mCacheCriteria.cacheKey, (T) new String(mServiceTask.getResponseContent()));
			}
		} else {
			if (mCacheCriteria.cachePersistable) {
				// Every other cache type stores the translated result object itself.
				cacher.put(mCacheCriteria.cacheKey, mServiceTask.getResult());
			} else {
				cacher.putNonPersist(mCacheCriteria.cacheKey, mServiceTask.getResult());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private T getFromCache() {
		T cacheContent = null;
		CacheManager<T> cacher = (CacheManager<T>) typeMap.get(mCacheCriteria.cacheType);
		if (cacher == null)
			return null;

		// A null cachePolicy means entries never expire.
		if ((mCacheCriteria.cachePolicy == null) || (!mCacheCriteria.cachePolicy.isExpired(cacher, mCacheCriteria.cacheKey))) {
			if (mCacheCriteria.cacheType == CacheType.JSON) {
				String jsonContent = (String) cacher.get(mCacheCriteria.cacheKey);

				// An empty or absent string counts as a miss.
				if (!TextUtils.isEmpty(jsonContent)) {
					try {
						cacheContent = mDelegate.responseTranslator.translateJSON(jsonContent);
					} catch (Exception e) {
						// A translation failure is logged and treated as a miss, so execute()
						// falls back to the network.
						Log.e(TAG, e.toString(), e);
					}
				}
			} else {
				cacheContent = cacher.get(mCacheCriteria.cacheKey);
			}
		}

		return cacheContent;
	}


	/**
	 * Options for one cache lookup; the fields are public and can be set after construction, as
	 * the venue provider does with cachePolicy.
	 */
	public static class CacheCriteria {
		public boolean cachePersistable = true;
		public boolean cacheRefresh = false;
		/**
		 * NONE has no default manager, so leaving this unset disables caching unless typeMap maps
		 * NONE.
		 */
		public CacheType cacheType = CacheType.NONE;
		public Map<CacheType, CacheManager<?>> typeMap = new HashMap<CacheType, CacheManager<?>>();
		public CachePolicy cachePolicy = null;
		public String cacheKey;

		public CacheCriteria(String cacheKey, CacheType cacheType, Map<CacheType, CacheManager<?>> typeMap) {
			this.cacheKey = cacheKey;
			this.cacheType = cacheType;
			// typeMap may be null; the task constructor then uses only the defaults.
			this.typeMap = typeMap;
		}

		public CacheCriteria(String cacheKey, CacheType cacheType) {
			this(cacheKey, cacheType, null);
		}

	}

	@Override
	public void cancel() {
		// After a cache hit no service task exists, so cancel does nothing and isCancelled reports
		// false.
		if (mServiceTask != null)
			mServiceTask.cancel();
	}

	@Override
	public boolean isCancelled() {
		return (mServiceTask != null) ? mServiceTask.isCancelled() : false;
	}

	@Override
	public boolean hasResult() {
		return result != null;
	}

	@Override
	public T getResult() {
		return result;
	}

	@Override
	public boolean hasErrors() {
		// Errors come from the last service task; there are none after a cache hit or a fallback
		// to cached data.
		return (mServiceTask != null) ? mServiceTask.hasErrors() : false;
	}

	@Override
	public List<TaskError> getErrors() {
		return (mServiceTask != null) ? mServiceTask.getErrors() : Collections.<TaskError> emptyList();
	}

	@Override
	public String getName() {
		return TAG;
	}

	public static enum CacheType {
		NONE, JSON, BITMAP, VENUEMAP, BINARY
	}
}
