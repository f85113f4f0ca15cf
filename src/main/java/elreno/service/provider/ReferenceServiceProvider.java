/*
 * Fetches reference sets addressed by three keys, a topology, a topography and a set, through a
 * cached JSON GET. The method rejects any empty key and builds
 * reference/topologies/{topology}/topographies/{topography}/sets/{set} under the base URI. It maps
 * the JSON array response to ReferenceSet objects and caches it under the URL string for 60
 * minutes, then starts the task with the callback and returns it.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.common.ReferenceSet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.cache.TimeCachePolicy;
import elreno.service.ReferenceService;
import elreno.service.ServiceCallback;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

public class ReferenceServiceProvider extends NewFan360ServiceProvider implements ReferenceService {
    @Override
    public SimpleAsyncCallbackTask<List<ReferenceSet>> getReferenceSetFromTopographyByKey(String topology,
                                                                                          String topography,
                                                                                          String set,
                                                                                          ServiceCallback<List<ReferenceSet>> callback) {
        // Each key fills its own path segment, so a null or empty one throws here before any
        // delegate is created.
        if (TextUtils.isEmpty(topology)) {
            throw new IllegalArgumentException("Topology Key is null or empty");
        }
        if (TextUtils.isEmpty(topography)) {
            throw new IllegalArgumentException("Topography Key is null or empty");
        }
        if (TextUtils.isEmpty(set)) {
            throw new IllegalArgumentException("Set Key is null or empty");
        }
        HttpServiceTaskDelegate.Get<List<ReferenceSet>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        Uri.Builder builder = getBaseUri().buildUpon();
        builder.appendPath("reference")
                .appendPath("topologies").appendPath(topology)
                .appendPath("topographies").appendPath(topography)
                .appendPath("sets").appendPath(set);

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(ReferenceSet.class);

        // With keys "a", "b" and "c" the cache key ends in
        // reference/topologies/a/topographies/b/sets/c, so each key triple is stored separately
        // for 3600000 ms; no cacheRefresh is set, unlike the player stats calls.
        HttpServiceCacheTask.CacheCriteria cacheCriteria =
                new HttpServiceCacheTask.CacheCriteria(builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // 60 minutes
        cacheCriteria.cachePolicy = new TimeCachePolicy(3600000L);

        // The task is started with the callback before being returned, matching the other
        // providers' calling pattern.
        SimpleAsyncCallbackTask<List<ReferenceSet>> inst = new SimpleAsyncCallbackTask<>(
                new HttpServiceCacheTask<>(delegate, cacheCriteria));
        inst.execute(callback);
        return inst;
    }
}
