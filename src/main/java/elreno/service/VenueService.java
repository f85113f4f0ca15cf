/*
 * Declares asynchronous venue lookups: a venue with its addresses, aliases, assets and maps, maps
 * filtered by category, and all venues of an organization. Each lookup returns a
 * SimpleAsyncCallbackTask and reports through a ServiceCallback.
 */
package elreno.service;

import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.Alias;
import com.melrera.elreno.fan360.common.Asset;
import com.melrera.elreno.fan360.venue.Venue;
import com.melrera.elreno.fan360.venue.VenueMap;

import java.util.List;

import elreno.task.SimpleAsyncCallbackTask;

public interface VenueService {

	SimpleAsyncCallbackTask<Venue> getVenue(String venueId, ServiceCallback<Venue> callback);

	SimpleAsyncCallbackTask<List<Address>> getVenueAddresses(String venueId, ServiceCallback<List<Address>> callback);

	SimpleAsyncCallbackTask<List<Alias>> getVenueAliases(String venueId, ServiceCallback<List<Alias>> callback);

	SimpleAsyncCallbackTask<List<Asset>> getVenueAssets(String venueId, ServiceCallback<List<Asset>> callback);

	SimpleAsyncCallbackTask<List<VenueMap>> getVenueMaps(String venueId, ServiceCallback<List<VenueMap>> callback);

	/**
	 * Same as the two-argument getVenueMaps, with an extra boolean maps option.
	 */
	SimpleAsyncCallbackTask<List<VenueMap>> getVenueMaps(
			String venueId,
			ServiceCallback<List<VenueMap>> callback,
			boolean maps);

	/**
	 * Here the category comes before the venue id, unlike the other venue lookups.
	 */
	SimpleAsyncCallbackTask<List<VenueMap>> getVenueMapsByCategory(
			String category,
			String venueId,
			ServiceCallback<List<VenueMap>> callback);

	SimpleAsyncCallbackTask<List<Venue>> getVenuesByOrgId(String orgId,
	                                                      ServiceCallback<List<Venue>> callback);
}
