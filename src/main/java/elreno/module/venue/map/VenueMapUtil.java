/*
 * Creates, registers, looks up, unregisters and empties the single venue map cache kept in the app
 * injector. initCache must run before getVenueMapCache can find it. Disk setup and clearing run on
 * background AsyncTasks, so these calls return before that work ends.
 */
package elreno.module.venue.map;

import android.content.Context;
import android.os.AsyncTask;

import elreno.ElrenoProxy;
import elreno.cache.MemDiskCacheManager;
import elreno.injector.Injector;

public final class VenueMapUtil {
    private VenueMapUtil() {

    }

    public static void initCache(Context appContext) {
        MemDiskCacheManager.CacheParams cacheParams = new MemDiskCacheManager.CacheParams(appContext, "VenueMap");
        // Entries are kept on disk only, capped at 20 × 1024 × 1024 = 20,971,520 bytes.
        cacheParams.memoryCacheEnabled = false;
        cacheParams.setMemCacheSizePercent(appContext, 0.125f);
        cacheParams.diskCacheSize = 20 * 1024 * 1024;

        final VenueMapCache cache = new VenueMapCache(cacheParams);
        // The cache can be reached through the injector before initDiskCache has run on the
        // background thread.
        ElrenoProxy.getInstance().getInjector().injectSingleton(VenueMapCache.class, cache);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                cache.initDiskCache();
                return null;
            }
        }.execute();
    }

    public static VenueMapCache getVenueMapCache() {
        return ElrenoProxy.getInstance().getInjector().getInjectedInstance(VenueMapCache.class);
    }

    public static void cleanUpVenueMapCache() {
        Injector injector = ElrenoProxy.getInstance().getInjector();
        VenueMapCache venueMapCache = injector.getInjectedInstance(VenueMapCache.class);

        // This only unregisters the cache; unlike clearVenueMapCache, it does not call clearCache.
        if (venueMapCache != null) {
            // Remove reference so it can be GC'd.
            injector.remove(VenueMapCache.class);
        }
    }

    public static void clearVenueMapCache() {
        final VenueMapCache cache = ElrenoProxy.getInstance().getInjector().getInjectedInstance(VenueMapCache.class);
        if (cache != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    cache.clearCache();
                    return null;
                }
            }.execute();
        }

    }
}
