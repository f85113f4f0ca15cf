/*
 * Checks that the venue directions screen hands navigation off to a map app. When an activity
 * registered with the package manager accepts google.navigation links, tapping the map starts a
 * view intent with the venue's address. When no such activity exists, nothing starts and a toast
 * explains why. Both tests turn on Robolectric's activity checking so that an intent must resolve
 * before it can start.
 */
package elreno.module.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The venue on the map stand-in; its marker's info window hands navigation to Google Maps. */
@RunWith(RobolectricTestRunner.class)
public class VenueDirectionsActivityTest
{
    @Test
    public void markerStartsNavigationToTheVenuesAddress()
    {
        // a navigation app is installed
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Navigation");
        // Registers the map activity with Robolectric's package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("google.navigation");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches a default-category view intent with a google.navigation URI, which is
        // the intent the tap sends.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
        // With checking on, starting an intent that no registered activity matches fails instead
        // of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // Opens the feature through the drawer's route, which passes through the gatekeeper
        // screen.
        Activity directions = VenueInfoActivityTest.openFeature(ConfigFeatureTypeCode.VENUE_DIRECTIONS);
        assertTrue(directions instanceof VenueDirectionsActivity);
        // a tap on the map is a tap on the info window of the venue's marker
        directions.findViewById(R.id.map).performClick();

        Intent navigation = shadowOf(directions).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The query is the venue name and address, percent-encoded: spaces become %20 and the
        // comma becomes %2C.
        assertEquals("google.navigation:q=Salt%20Lake%20Arena%20301%20S%20Temple%2C%20Salt%20Lake%20City%2C%20Utah%2084101",
                navigation.getDataString());
    }

    @Test
    public void withoutGoogleMapsNavigationSaysSo()
    {
        // No map activity is registered here, so the navigation intent cannot resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity directions = VenueInfoActivityTest.openFeature(ConfigFeatureTypeCode.VENUE_DIRECTIONS);

        directions.findViewById(R.id.map).performClick();

        // Nothing may be recorded as started.
        assertNull(shadowOf(directions).getNextStartedActivity());
        // Instead the user gets this toast.
        assertEquals("Google Maps is not available on this device.", ShadowToast.getTextOfLatestToast());
    }
}
