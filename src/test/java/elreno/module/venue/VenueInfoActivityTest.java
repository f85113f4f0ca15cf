package elreno.module.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.manager.ModuleManager;
import stub.service.WebServiceStandIn;

/** The venue's cards: title with address and website, image, Facebook and Twitter pages, description. */
@RunWith(RobolectricTestRunner.class)
public class VenueInfoActivityTest
{
    /** Starts the app, then opens a drawer feature the way the drawer does: through the gatekeeper. */
    static Activity openFeature(ConfigFeatureTypeCode type)
    {
        StartApp.launch(2);
        Activity gatekeeper = StartApp.start(ModuleManager.getIntentForSideNavType(type));
        Activity feature = StartApp.start(StartApp.waitForStartedActivity(gatekeeper, 5000));
        StartApp.settle(1000);
        return feature;
    }

    static String baseUrl()
    {
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).getBaseUrl();
    }

    /** Taps the view that shows the text, or the nearest of its parents that takes taps. */
    static void tap(View root, String text)
    {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners())
        {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void drawerVenueInfoShowsTheCardsAndOpensTheVenuesPages()
    {
        Activity info = openFeature(ConfigFeatureTypeCode.VENUE_INFO);
        View cards = info.findViewById(R.id.fragmentContainer);

        assertTrue(info instanceof VenueInfoActivity);
        List<String> texts = StartApp.texts(cards);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("301 S Temple, Salt Lake City, Utah 84101",
                "Share on Facebook", "Share on Twitter", "Home of the Utah Jazz since 1991. Seats 18,300 for basketball.")));
        assertTrue(WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests()
                .contains("GET /content/asset/a-venue/binary?maxImageWidth=288&maxImageHeight=180&imageCroppingStrategy=TOP"));

        tap(cards, "301 S Temple");
        assertPageOpened(info, baseUrl() + "web/arena");
        tap(cards, "Share on Twitter");
        assertPageOpened(info, baseUrl() + "web/twitter");
        // no Graph API answers for the page's id, so its web page opens
        tap(cards, "Share on Facebook");
        assertPageOpened(info, baseUrl() + "web/facebook");
    }

    private static void assertPageOpened(Activity from, String url)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
