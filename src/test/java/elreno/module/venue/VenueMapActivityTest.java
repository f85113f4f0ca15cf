/*
 * Robolectric tests of the venue maps feature against the web service reached through
 * WebServiceStandIn. The first test opens the feature from the drawer, checks the category list
 * and checks the intent its first item starts. The second starts the detail activity directly with
 * those extras and drives its filters and levels buttons. Both check the HTTP request lines the
 * service recorded, and the helpers read those lines, find the list a map button opens and collect
 * a view's texts after the main looper has idled.
 */
package elreno.module.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.enums.PoiCategoryTypeCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import stub.service.WebServiceStandIn;

/** The venue's maps: categories, then a category's levels, point-of-interest filters and legend. */
@RunWith(RobolectricTestRunner.class)
public class VenueMapActivityTest
{
    /**
     * Returns the request lines recorded so far, each in the form "METHOD path?query" that the
     * assertions compare. The service comes from the port in the system property standin.port, or
     * 8089 when it is unset.
     */
    private static List<String> requests()
    {
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests();
    }

    /**
     * True when any recorded line starts with prefix, and false on an empty list; used where the
     * query after a fixed part varies, as in the asset binary URLs below.
     */
    private static boolean requested(String prefix)
    {
        for (String request : requests())
        {
            if (request.startsWith(prefix))
            {
                return true;
            }
        }
        return false;
    }

    /** The list a map button (levels or filters) opens: the button's last child. */
    private static ListView listOf(Activity activity, int buttonId)
    {
        ViewGroup button = (ViewGroup) activity.findViewById(buttonId);
        // The casts assume the button is a ViewGroup whose last child is a ListView; any other
        // layout throws ClassCastException.
        return (ListView) button.getChildAt(button.getChildCount() - 1);
    }

    private static List<String> shown(View view)
    {
        // Idles the main looper for 100 ms first, so that work posted to it has run before the
        // texts are collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return StartApp.texts(view);
    }

    @Test
    public void drawerVenueMapsListsTheCategoriesAndOpensOne()
    {
        // The activity reached through the drawer's VENUE_MAPS feature, using the helper in
        // VenueInfoActivityTest.
        Activity maps = VenueInfoActivityTest.openFeature(ConfigFeatureTypeCode.VENUE_MAPS);

        assertTrue(maps instanceof VenueMapActivity);
        // An exact match on the whole line, so the lite query parameter must be present.
        assertTrue(requests().contains("GET /core/venues/venue-arena/maps?lite=true"));
        ListView categories = (ListView) maps.findViewById(R.id.list);
        assertEquals(Arrays.asList("Concourses", "Parking", "Seating"), shown(categories));

        // Clicking position 0 (Concourses) records the detail intent instead of running it, so its
        // extras can be read: the category key in upper case and the venue id.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Intent detail = shadowOf(maps).getNextStartedActivity();
        assertEquals(VenueMapDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("CONCOURSES", detail.getStringExtra("mCategoryKey"));
        assertEquals("venue-arena", detail.getStringExtra("mVenueId"));
    }

    @Test
    public void categoryMapShowsItsLevelsAndFiltersItsPointsOfInterest()
    {
        // After StartApp.launch, the detail activity is started on its own with the same two
        // extras the category list sent in the previous test.
        StartApp.launch(2);
        Activity map = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), VenueMapDetailActivity.class)
                .putExtra("mCategoryKey", "CONCOURSES").putExtra("mVenueId", "venue-arena"));
        StartApp.settle(1500);

        assertTrue(requests().contains("GET /core/venues/venue-arena/maps?categoryKey=CONCOURSES"));
        // Only a prefix is matched, since the asset request carries a query after binary?.
        assertTrue(requested("GET /content/asset/a-map-main/binary?"));
        assertEquals("Main Concourse", map.getActionBar().getTitle());

        // the filters are the categories of the level's points of interest; one shows its legend
        map.findViewById(R.id.filtersButton).performClick();
        ListView filters = listOf(map, R.id.filtersButton);
        // Five point-of-interest categories for the first level; the loop clicks whichever item is
        // DINING, compared by identity, which works because enum constants are single instances.
        assertEquals(5, filters.getAdapter().getCount());
        for (int i = 0; i < filters.getAdapter().getCount(); i++)
        {
            if (filters.getAdapter().getItem(i) == PoiCategoryTypeCode.DINING)
            {
                filters.performItemClick(filters.getChildAt(i), i, i);
            }
        }
        List<String> legend = shown(map.findViewById(R.id.mapLegend));
        // The DINING legend must hold exactly Food and Liquor, in either order; on failure the
        // message shows the whole list.
        assertTrue(legend.toString(), legend.size() == 2 && legend.containsAll(Arrays.asList("Food", "Liquor")));

        map.findViewById(R.id.levelsButton).performClick();
        ListView levels = listOf(map, R.id.levelsButton);
        assertEquals(Arrays.asList("Main Concourse", "Upper Concourse"), shown(levels));
        // Picking index 1 switches to Upper Concourse, and settle gives the new level's data time
        // to arrive.
        levels.performItemClick(levels.getChildAt(1), 1, 1);
        StartApp.settle(1000);

        assertEquals("Upper Concourse", map.getActionBar().getTitle());
        assertTrue(requested("GET /content/asset/a-map-upper/binary?"));
        // The filters adapter fetched before the switch now reports three categories, so the level
        // change updates that same adapter; the levels list has closed after the choice.
        assertEquals(3, filters.getAdapter().getCount());
        assertFalse(levels.isShown());
    }
}
