/*
 * Module screen whose only content is the venue directions layout.
 */
package elreno.module.venue;

import com.melrera.elreno.core.R;

import elreno.module.ModuleActivity;

public class VenueDirectionsActivity extends ModuleActivity {

    @Override
    public int getContentResourceID() {
        return R.layout.venue_directions_activity;
    }

}
