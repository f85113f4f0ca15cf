/*
 * Fetches brand content from the Fan360 content API, plus one NBA feed from an arbitrary URL, and
 * caches responses as JSON. Each brand method reads the current organization, returns null when
 * there is none, and builds brand/{mnemonic}/content/{kind} from its mnemonic. It adds location or
 * paging parameters, attaches a single or list JSON translator, and runs an HttpServiceCacheTask
 * keyed by the final URL. Featured and NBA responses use a five-minute time policy. The list calls
 * set cacheRefresh to true on every call.
 */
package elreno.module.media.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.fan360.FeaturedContent;
import com.melrera.fan360.GalleryContent;
import com.melrera.fan360.MediaFull;
import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;
import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.nba.NbaVideoResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.cache.TimeCachePolicy;
import elreno.module.media.service.MediaContentService;
import elreno.service.ServiceCallback;
import elreno.service.provider.Fan360ServiceProvider;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;

/**
 * Content Client Service Provider for Fan360.
 */
public class MediaContentServiceProvider extends Fan360ServiceProvider implements MediaContentService {
    /**
     * 300000 ms is five minutes; it is also used as the NBA response policy.
     */
    private static final long FEATURED_CONTENT_CACHE_DURATION = 300000L;
    private static final String QUERY_START = "start";
    private static final String QUERY_LIMIT = "limit";

    @Override
    public SimpleAsyncCallbackTask<FeaturedContent> getFeaturedForCurrentBrand(final double aLongitude,
                                                                               final double aLatitude,
                                                                               final ServiceCallback<FeaturedContent> aServiceCallback,
                                                                               final boolean aForceRefresh) {
        // With no organization configured, the method returns null without starting a task, so the
        // callback never runs and callers must handle a null task.
        final Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
        if (org == null) {
            return null;
        }

        final String mnemonic = org.mnemonic;

        // A present organization with an empty mnemonic throws instead, because the mnemonic is a
        // required path segment.
        if (TextUtils.isEmpty(mnemonic)) {
            throw new IllegalArgumentException("Org mnemonic is null or empty.");
        }

        final HttpServiceTaskDelegate.Get<FeaturedContent> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        final Uri.Builder builder = getBaseContentUri().buildUpon();
        // For mnemonic abc the path ends in brand/abc/content/featured.
        builder.appendPath("brand").appendPath(mnemonic).appendPath("content").appendPath("featured");

        // Location is sent only when both values are non-zero, so a zero coordinate counts as no
        // location and drops both; latitude goes first as lat, then lng.
        if ((aLongitude != 0) && (aLatitude != 0)) {
            builder.appendQueryParameter("lat", String.valueOf(aLatitude)).appendQueryParameter("lng", String
                    .valueOf(aLongitude));
        }

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(FeaturedContent.class);

        // The cache key is the full URL with its query, so each location gets its own cache entry.
        final HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(builder
                .toString(), HttpServiceCacheTask.CacheType.JSON);
        // Cached featured content is used for five minutes unless aForceRefresh sets cacheRefresh.
        cacheCriteria.cachePolicy = new TimeCachePolicy(FEATURED_CONTENT_CACHE_DURATION);
        cacheCriteria.cacheRefresh = aForceRefresh;

        // The task starts before it is returned, so the callback may run before the caller stores
        // the handle.
        final SimpleAsyncCallbackTask<FeaturedContent> task = new SimpleAsyncCallbackTask<>(new
                HttpServiceCacheTask<>(delegate, cacheCriteria));
        task.execute(aServiceCallback);

        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<List<StoryContent>> getStoriesForCurrentBrand(final int aStart, final int aLimit,
                                                                                 final ServiceCallback<List<StoryContent>> aServiceCallback,
                                                                                 final boolean aForceRefresh) {
        // Same organization lookup as the featured call: null organization returns null and an
        // empty mnemonic throws.
        final Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
        if (org == null) {
            return null;
        }

        final String mnemonic = org.mnemonic;

        if (TextUtils.isEmpty(mnemonic)) {
            throw new IllegalArgumentException("Org mnemonic is null or empty.");
        }

        final HttpServiceTaskDelegate.Get<List<StoryContent>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        final Uri.Builder builder = getBaseContentUri().buildUpon();
        builder.appendPath("brand").appendPath(mnemonic).appendPath("content").appendPath("stories");

        // Paging is always sent, even at zero; start 0 and limit 20 give ?start=0&limit=20.
        builder.appendQueryParameter(QUERY_START, String.valueOf(aStart));
        builder.appendQueryParameter(QUERY_LIMIT, String.valueOf(aLimit));

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        // The list translator parses a JSON array into StoryContent items rather than a single
        // object.
        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(StoryContent.class);

        // Each start and limit pair is a separate cache key, so every page is cached on its own.
        final HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
                builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // cacheRefresh is set to true on every call and no time policy is attached.
        cacheCriteria.cacheRefresh = true;

        final SimpleAsyncCallbackTask<List<StoryContent>> task = new SimpleAsyncCallbackTask<>(new
                HttpServiceCacheTask<>(delegate, cacheCriteria));
        task.execute(aServiceCallback);

        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<List<GalleryContent>> getGalleriesForCurrentBrand(final int aStart,
                                                                                     final int aLimit,
                                                                                     final ServiceCallback<List<GalleryContent>> aServiceCallback,
                                                                                     final boolean aForceRefresh) {
        final Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
        if (org == null) {
            return null;
        }

        final String mnemonic = org.mnemonic;

        if (TextUtils.isEmpty(mnemonic)) {
            throw new IllegalArgumentException("Org mnemonic is null or empty.");
        }

        final HttpServiceTaskDelegate.Get<List<GalleryContent>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        final Uri.Builder builder = getBaseContentUri().buildUpon();
        // Same flow as stories, but with the galleries path segment and GalleryContent items.
        builder.appendPath("brand").appendPath(mnemonic).appendPath("content").appendPath("galleries");

        builder.appendQueryParameter(QUERY_START, String.valueOf(aStart));
        builder.appendQueryParameter(QUERY_LIMIT, String.valueOf(aLimit));

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(GalleryContent.class);

        final HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
                builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // As with stories, every call requests a refresh.
        cacheCriteria.cacheRefresh = true;

        final SimpleAsyncCallbackTask<List<GalleryContent>> task = new SimpleAsyncCallbackTask<>(new
                HttpServiceCacheTask<>(delegate, cacheCriteria));
        task.execute(aServiceCallback);

        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<List<VideoContent>> getVideosForCurrentBrand(final double aLongitude,
                                                                                final double aLatitude, final int aStart,
                                                                                final int aLimit,
                                                                                final ServiceCallback<List<VideoContent>> aServiceCallback,
                                                                                final boolean aForceRefresh) {
        final Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
        if (org == null) {
            return null;
        }

        final String mnemonic = org.mnemonic;

        if (TextUtils.isEmpty(mnemonic)) {
            throw new IllegalArgumentException("Org mnemonic is null or empty.");
        }

        final HttpServiceTaskDelegate.Get<List<VideoContent>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        final Uri.Builder builder = getBaseContentUri().buildUpon();
        // Videos combine the location rule with paging, in this query order: lat, lng, start,
        // limit.
        builder.appendPath("brand").appendPath(mnemonic).appendPath("content").appendPath("videos");

        // A zero latitude or longitude leaves out both location parameters, while start and limit
        // are still sent.
        if ((aLongitude != 0) && (aLatitude != 0)) {
            builder.appendQueryParameter("lat", String.valueOf(aLatitude)).appendQueryParameter("lng", String
                    .valueOf(aLongitude));
        }

        builder.appendQueryParameter(QUERY_START, String.valueOf(aStart));
        builder.appendQueryParameter(QUERY_LIMIT, String.valueOf(aLimit));

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(VideoContent.class);

        final HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
                builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // Every call requests a refresh, so aForceRefresh has no extra effect here.
        cacheCriteria.cacheRefresh = true;

        final SimpleAsyncCallbackTask<List<VideoContent>> task = new SimpleAsyncCallbackTask<>(new
                HttpServiceCacheTask<>(delegate, cacheCriteria));
        task.execute(aServiceCallback);

        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<NbaVideoResponse> getNbaVideoResponse(final String aRequestUrl,
                                                                         final ServiceCallback<NbaVideoResponse>
                                                                                 aServiceCallback) {
        // This call needs no organization; an empty URL throws before any task starts.
        if (TextUtils.isEmpty(aRequestUrl)) {
            throw new IllegalArgumentException("Nba request url is null");
        }

        final HttpServiceTaskDelegate.Get<NbaVideoResponse> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        try {
            // The given URL is used as is, with no base URI or added parameters.
            delegate.httpRequestUrl = new URL(aRequestUrl);
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<>(NbaVideoResponse.class);

        // The raw URL string is the cache key, so two spellings of the same address cache
        // separately.
        final HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(aRequestUrl,
                HttpServiceCacheTask.CacheType.JSON);
        // NBA responses are cached for five minutes, and no refresh flag is set.
        cacheCriteria.cachePolicy = new TimeCachePolicy(FEATURED_CONTENT_CACHE_DURATION);

        final SimpleAsyncCallbackTask<NbaVideoResponse> task = new SimpleAsyncCallbackTask<>(new
                HttpServiceCacheTask<>(delegate, cacheCriteria));
        task.execute(aServiceCallback);

        return task;
    }

    @Override
    public SimpleAsyncCallbackTask<List<MediaFull>> getMediaForCurrentBrand(final double aLongitude,
                                                                            final double aLatitude, final int aStart,
                                                                            final int aLimit,
                                                                            final ServiceCallback<List<MediaFull>> aServiceCallback,
                                                                            final boolean aForceRefresh) {
        final Organization org = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
        if (org == null) {
            return null;
        }

        final String mnemonic = org.mnemonic;

        if (TextUtils.isEmpty(mnemonic)) {
            throw new IllegalArgumentException("Org mnemonic is null or empty.");
        }

        final HttpServiceTaskDelegate.Get<List<MediaFull>> delegate = newGetDelegate(MIMEType.APPLICATION_JSON);

        final Uri.Builder builder = getBaseContentUri().buildUpon();
        // The full media list uses the full path segment and the same location and paging query
        // order as videos.
        builder.appendPath("brand").appendPath(mnemonic).appendPath("content").appendPath("full");

        if ((aLongitude != 0) && (aLatitude != 0)) {
            builder.appendQueryParameter("lat", String.valueOf(aLatitude)).appendQueryParameter("lng", String
                    .valueOf(aLongitude));
        }

        builder.appendQueryParameter(QUERY_START, String.valueOf(aStart));
        builder.appendQueryParameter(QUERY_LIMIT, String.valueOf(aLimit));

        try {
            delegate.httpRequestUrl = new URL(builder.toString());
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException("Invalid request URL.", e);
        }

        delegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<>(MediaFull.class);

        final HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
                builder.toString(), HttpServiceCacheTask.CacheType.JSON);
        // Every call requests a refresh, as with the other list calls.
        cacheCriteria.cacheRefresh = true;

        final SimpleAsyncCallbackTask<List<MediaFull>> task = new SimpleAsyncCallbackTask<>(new
                HttpServiceCacheTask<>(delegate, cacheCriteria));
        task.execute(aServiceCallback);

        return task;
    }
}
