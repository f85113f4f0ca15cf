/*
 * Opens the seat-upgrade feature through the package-prefixed SEAT_UPGRADE action and checks that
 * its WebView loads the web/seat-upgrade page of the local web service. It then checks back
 * handling: inside the flow back steps the WebView history and starts nothing, while at the games
 * list it starts the HOME action without going back in the WebView.
 */
package elreno.module.seatupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elreno.StartApp;
import elreno.module.main.FullWebViewActivityTest;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SeatUpgradeWebViewActivityTest
{
    @Test
    public void seatUpgradeLoadsItsPageAndBackGoesHomeFromTheGamesList()
    {
        Activity first = StartApp.launch(2).get(1);
        // The action opens a gate activity, which in turn starts the seat-upgrade page.
        Activity gate = StartApp.start(new Intent(first.getPackageName() + ".SEAT_UPGRADE"));
        Activity page = StartApp.start(StartApp.waitForStartedActivity(gate, 5000));
        assertTrue(page instanceof SeatUpgradeWebViewActivity);
        WebView webView = (WebView) page.findViewById(R.id.fullWebView);
        String upgrade = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).getBaseUrl() + "web/seat-upgrade";
        assertEquals(upgrade, shadowOf(webView).getLastLoadedUrl());

        // The WebView gets focus through FullWebViewActivityTest.focus before back is pressed.
        FullWebViewActivityTest.focus(webView);
        shadowOf(webView).pushEntryToHistory(upgrade);
        shadowOf(webView).pushEntryToHistory(upgrade + "#seats");
        page.onBackPressed();
        // With an entry behind the current one, back calls goBack once and starts no activity.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(shadowOf(page).getNextStartedActivity());

        // At the games list back leaves the flow: from this root feature it goes home.
        shadowOf(webView).pushEntryToHistory(upgrade + "#games");
        // goBack stays at one call, so this back press did not step the WebView.
        page.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(page.getPackageName() + ".HOME", shadowOf(page).getNextStartedActivity().getAction());
    }
}
