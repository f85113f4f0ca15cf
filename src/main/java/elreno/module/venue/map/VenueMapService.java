/*
 * Fetches a venue map image for a given size and delivers it to a callback.
 */
package elreno.module.venue.map;

import elreno.service.ServiceCallback;

public interface VenueMapService {
    void getVenueMapBitmap(String assetId, int height, int width, ServiceCallback<VenueMapImage> callback);
}
