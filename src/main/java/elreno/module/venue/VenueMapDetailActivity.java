/*
 * Shows one VenueMapFragment for a venue and an optional category. The venue id and category key
 * come from the launch extras and are passed on as fragment arguments. The same two constants name
 * both the extras and the arguments, and VenueMapActivity uses them as well.
 */
package elreno.module.venue;

import android.os.Bundle;

import com.melrera.elreno.core.R;

import elreno.module.ModuleActivity;

public class VenueMapDetailActivity extends ModuleActivity {

    /**
     * Extras and argument key for the category; the value may be null.
     */
    public static final String CATEGORY_KEY = "mCategoryKey";
    public static final String VENUE_ID = "mVenueId";

    private String mCategoryKey;
    private String mVenueId;

    @Override
    public int getContentResourceID() {
        return R.layout.venue_map_detail_activity;
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);

        if (extras != null) {
            // If either key is present, both are read. A missing one reads as null, and the
            // fragment arguments then carry that null.
            if (extras.containsKey(CATEGORY_KEY) || extras.containsKey(VENUE_ID)) {
                mCategoryKey = extras.getString(CATEGORY_KEY);
                mVenueId = extras.getString(VENUE_ID);
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putString(CATEGORY_KEY, mCategoryKey);
        args.putString(VENUE_ID, mVenueId);

        VenueMapFragment fragment = new VenueMapFragment();
        fragment.setArguments(args);
        // Each run of onPostCreate puts a fresh fragment into the container, replacing whatever
        // was there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }
}
