/*
 * Fetches venue data from a REST service and hands it back through callbacks. Every public method
 * rejects an empty id, appends path segments to getBaseUri(), and fills a GET delegate with the
 * request URL and a JSON translator for the expected type. The delegate is wrapped in an
 * HttpServiceCacheTask whose cache key is that same URL string, so each distinct path and query
 * string gets its own cache entry with a lifetime set per endpoint. The cache task then runs
 * inside a SimpleAsyncCallbackTask, which is started with the callback before it is returned.
 */
package elreno.service.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Alias;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.venue.Venue;
import com.melrera.elreno.fan360.venue.VenueMap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import elreno.cache.TimeCachePolicy;
import elreno.service.ServiceCallback;
import elreno.service.VenueService;
import elreno.service.task.HttpServiceCacheTask;
import elreno.service.task.HttpServiceTaskDelegate;
import elreno.service.task.MIMEType;
import elreno.task.SimpleAsyncCallbackTask;
import elreno.task.Task;

/**
 * getBaseUri() and newGetDelegate() are not declared here, so they come from
 * NewFan360ServiceProvider, and every request below is built on them.
 */
public class VenueServiceProvider extends NewFan360ServiceProvider implements VenueService {


	@Override
	public SimpleAsyncCallbackTask<Venue> getVenue(String venueId, ServiceCallback<Venue> callback) {
		// TextUtils.isEmpty covers both null and "", and the exception is thrown on the caller's
		// thread before any request or cache lookup happens.
		if (TextUtils.isEmpty(venueId))
			throw new IllegalArgumentException("Venue Id is null or empty.");

		HttpServiceTaskDelegate.Get<Venue> httpDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
		Uri.Builder uriBuilder = getBaseUri().buildUpon();
		// appendPath encodes each segment, so an id of 42 yields the base path plus /venues/42,
		// and a slash inside the id is escaped instead of adding a path level.
		uriBuilder.appendPath("venues").appendPath(venueId);

		try {
			// A malformed URL is reported synchronously as IllegalArgumentException, so no task is
			// created or started.
			httpDelegate.httpRequestUrl = new URL(uriBuilder.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid request URL.");
		}
		// HttpServiceCacheTask also uses this translator to turn cached JSON text back into a
		// Venue, so the same type serves both network and cache reads.
		httpDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonResponseTranslator<Venue>(
				Venue.class);

		// Using the full URL string as the key ties each cache entry to exactly one venue id.
		HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
				uriBuilder.toString(), HttpServiceCacheTask.CacheType.JSON);
		// Venue records get the same lifetime value as organization venue lists and addresses,
		// which is 168 times the value used for venue maps.
		cacheCriteria.cachePolicy = new TimeCachePolicy(604800000L);
		@SuppressWarnings("unchecked")
		Task<Venue> task = new HttpServiceCacheTask<Venue>(httpDelegate, cacheCriteria);

		// execute(callback) starts the work before this method returns, so the caller receives a
		// handle to work already under way.
		SimpleAsyncCallbackTask<Venue> sat = new SimpleAsyncCallbackTask<Venue>(task);
		sat.execute(callback);
		return sat;
	}

	@Override
	public SimpleAsyncCallbackTask<List<VenueMap>> getVenueMaps(String venueId,
			ServiceCallback<List<VenueMap>> callback, boolean liteMap) {

		// A null category makes getVenueMapTask add no categoryKey parameter.
		return getVenueMapTask(venueId, null, liteMap, callback);
	}

	@Override
	public SimpleAsyncCallbackTask<List<VenueMap>> getVenueMaps(String venueId, ServiceCallback<List<VenueMap>> callback) {
		// Defaults to the full map, meaning no lite query parameter is sent.
		return getVenueMaps(venueId, callback, false);
	}

	@Override
	public SimpleAsyncCallbackTask<List<VenueMap>> getVenueMapsByCategory(String venueId, String category,
			ServiceCallback<List<VenueMap>> callback) {

		// Category lookups always request the full map, so the public methods never send lite and
		// categoryKey together.
		return getVenueMapTask(venueId, category, false, callback);
	}

	/**
	 * Shared builder for the three map requests; the query parameters it adds become part of the
	 * cache key, so lite, full and per-category maps of one venue are cached apart.
	 */
	private SimpleAsyncCallbackTask<List<VenueMap>> getVenueMapTask(String venueId, String category, boolean liteMap,
			ServiceCallback<List<VenueMap>> callback) {

		if (TextUtils.isEmpty(venueId))
			throw new IllegalArgumentException("Venue Id is null or empty.");

		HttpServiceTaskDelegate.Get<List<VenueMap>> httpDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
		Uri.Builder uriBuilder = getBaseUri().buildUpon();
		uriBuilder.appendPath("venues").appendPath(venueId)
				.appendPath("maps");

		// For venue 7 with lite set the URL ends /venues/7/maps?lite=true; with category parking
		// it ends /venues/7/maps?categoryKey=parking. An empty category is treated like null and
		// adds nothing.
		if (liteMap)
			uriBuilder.appendQueryParameter("lite", String.valueOf(true));
		if (!TextUtils.isEmpty(category))
			uriBuilder.appendQueryParameter("categoryKey", category);

		try {
			httpDelegate.httpRequestUrl = new URL(uriBuilder.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid request URL.");
		}
		// This endpoint returns a JSON array, hence the list translator rather than the
		// single-object one.
		httpDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<VenueMap>(
				VenueMap.class);

		HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
				uriBuilder.toString(), HttpServiceCacheTask.CacheType.JSON);
		// Maps get the shortest lifetime value of any request in this class.
		cacheCriteria.cachePolicy = new TimeCachePolicy(3600000L);
		@SuppressWarnings("unchecked")
		Task<List<VenueMap>> task = new HttpServiceCacheTask<List<VenueMap>>(
				httpDelegate, cacheCriteria);

		SimpleAsyncCallbackTask<List<VenueMap>> sat = new SimpleAsyncCallbackTask<List<VenueMap>>(task);
		sat.execute(callback);
		return sat;
	}

	@Override
	public SimpleAsyncCallbackTask<List<Venue>> getVenuesByOrgId(String orgId, ServiceCallback<List<Venue>> callback) {
		// Same validation as the venue methods, applied to the organization id.
		if (TextUtils.isEmpty(orgId))
			throw new IllegalArgumentException("Organization Id is null or empty.");

		HttpServiceTaskDelegate.Get<List<Venue>> httpDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
		Uri.Builder uriBuilder = getBaseUri().buildUpon();
		// Builds organizations/{orgId}/venues, for example organizations/5/venues for id 5.
		uriBuilder.appendPath("organizations").appendPath(orgId)
				.appendPath("venues");

		try {
			httpDelegate.httpRequestUrl = new URL(uriBuilder.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid request URL.");
		}
		httpDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<Venue>(Venue.class);

		HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
				uriBuilder.toString(), HttpServiceCacheTask.CacheType.JSON);
		cacheCriteria.cachePolicy = new TimeCachePolicy(604800000L);
		@SuppressWarnings("unchecked")
		Task<List<Venue>> task = new HttpServiceCacheTask<List<Venue>>(httpDelegate, cacheCriteria);

		SimpleAsyncCallbackTask<List<Venue>> sat = new SimpleAsyncCallbackTask<List<Venue>>(task);
		sat.execute(callback);
		return sat;
	}


	@Override
	public SimpleAsyncCallbackTask<List<Alias>> getVenueAliases(String venueId, ServiceCallback<List<Alias>> callback) {

		if (TextUtils.isEmpty(venueId))
			throw new IllegalArgumentException("Venue Id is null or empty.");

		HttpServiceTaskDelegate.Get<List<Alias>> httpDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
		Uri.Builder uriBuilder = getBaseUri().buildUpon();
		uriBuilder.appendPath("venues").appendPath(venueId)
				.appendPath("aliases");

		try {
			httpDelegate.httpRequestUrl = new URL(uriBuilder.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid request URL.");
		}
		httpDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<Alias>(Alias.class);

		HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
				uriBuilder.toString(), HttpServiceCacheTask.CacheType.JSON);
		// Aliases and assets share this lifetime value, one seventh of the value used for venue
		// records and addresses.
		cacheCriteria.cachePolicy = new TimeCachePolicy(86400000L);
		@SuppressWarnings("unchecked")
		Task<List<Alias>> task = new HttpServiceCacheTask<List<Alias>>(httpDelegate, cacheCriteria);

		SimpleAsyncCallbackTask<List<Alias>> sat = new SimpleAsyncCallbackTask<List<Alias>>(task);
		sat.execute(callback);
		return sat;
	}

	@Override
	public SimpleAsyncCallbackTask<List<Address>> getVenueAddresses(String venueId, ServiceCallback<List<Address>> callback) {

		if (TextUtils.isEmpty(venueId))
			throw new IllegalArgumentException("Venue Id is null or empty.");

		HttpServiceTaskDelegate.Get<List<Address>> httpDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
		Uri.Builder uriBuilder = getBaseUri().buildUpon();
		uriBuilder.appendPath("venues").appendPath(venueId)
				.appendPath("addresses");

		try {
			httpDelegate.httpRequestUrl = new URL(uriBuilder.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid request URL.");
		}
		httpDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<Address>(Address.class);

		HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
				uriBuilder.toString(), HttpServiceCacheTask.CacheType.JSON);
		// Addresses reuse the venue record lifetime value rather than the shorter one used for
		// aliases and assets.
		cacheCriteria.cachePolicy = new TimeCachePolicy(604800000L);
		@SuppressWarnings("unchecked")
		Task<List<Address>> task = new HttpServiceCacheTask<List<Address>>(httpDelegate, cacheCriteria);

		SimpleAsyncCallbackTask<List<Address>> sat = new SimpleAsyncCallbackTask<List<Address>>(task);
		sat.execute(callback);
		return sat;
	}

	@Override
	public SimpleAsyncCallbackTask<List<Asset>> getVenueAssets(String venueId, ServiceCallback<List<Asset>> callback) {
		if (TextUtils.isEmpty(venueId))
			throw new IllegalArgumentException("Venue Id is null or empty.");

		HttpServiceTaskDelegate.Get<List<Asset>> httpDelegate = newGetDelegate(MIMEType.APPLICATION_JSON);
		Uri.Builder uriBuilder = getBaseUri().buildUpon();
		uriBuilder.appendPath("venues").appendPath(venueId)
				.appendPath("assets");

		try {
			httpDelegate.httpRequestUrl = new URL(uriBuilder.toString());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid request URL.");
		}
		httpDelegate.responseTranslator = new HttpServiceTaskDelegate.JsonListResponseTranslator<Asset>(Asset.class);

		HttpServiceCacheTask.CacheCriteria cacheCriteria = new HttpServiceCacheTask.CacheCriteria(
				uriBuilder.toString(), HttpServiceCacheTask.CacheType.JSON);
		cacheCriteria.cachePolicy = new TimeCachePolicy(86400000L);
		@SuppressWarnings("unchecked")
		Task<List<Asset>> task = new HttpServiceCacheTask<List<Asset>>(httpDelegate, cacheCriteria);

		SimpleAsyncCallbackTask<List<Asset>> sat = new SimpleAsyncCallbackTask<List<Asset>>(task);
		// As in the other methods, execution starts here and the running handle is returned.
		sat.execute(callback);
		return sat;
	}
}
