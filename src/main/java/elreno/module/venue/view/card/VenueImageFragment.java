/*
 * Big image card for a venue: it loads the primary asset, falls back to the first listed asset,
 * and reloads only when the primary asset changes.
 */
package elreno.module.venue.view.card;

import android.text.TextUtils;

import com.melrera.elreno.fan360.venue.Venue;

import elreno.view.card.BigImageFragment;

public class VenueImageFragment extends BigImageFragment<Venue> {
    @Override
    protected boolean shouldUpdate(Venue oldValue, Venue newValue) {
        boolean shouldUpdate = false;
        String newPrmary = newValue.getPrimaryAssetId();
        String oldPrimary = oldValue.getPrimaryAssetId();

        // Both ids must be non-empty and differ; a change from or to no primary asset returns
        // false.
        if (   (!TextUtils.isEmpty(oldPrimary) && !TextUtils.isEmpty(newPrmary))
            && !oldPrimary.equals(newPrmary)) {
                shouldUpdate = true;
        }

        return shouldUpdate;
    }

    @Override
    protected void initialize() {
        Venue venue = getData();
        String assetId = venue.getPrimaryAssetId();
        if (!TextUtils.isEmpty(assetId)) {
            loadAsset(assetId);
        }
        else if (venue.assets != null && !venue.assets.isEmpty()) {
            loadAsset(venue.assets.get(0).id);
        }

    }

    @Override
    protected boolean isValidObject(Venue object) {
        // Mirrors initialize: the venue is valid exactly when there is an asset to load.
        return object != null && (!TextUtils.isEmpty(object.getPrimaryAssetId()) || (object.assets != null && !object.assets.isEmpty()));
    }
}
