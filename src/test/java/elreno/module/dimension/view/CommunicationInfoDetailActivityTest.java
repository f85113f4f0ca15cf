/*
 * Robolectric tests for the message detail screens that open from home screen cards. They check
 * that opening a message sends a READ status update, and that its action button starts a view or
 * dial intent. Offer instructions and terms open on screens of their own. They also check that
 * simulating a connection to the arena wifi changes which message cards home shows.
 * nextStartedByApp is drained before a tap so the intent read after it is the one that tap
 * started.
 */
package elreno.module.dimension.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Offer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.dimension.Signed;

@RunWith(RobolectricTestRunner.class)
public class CommunicationInfoDetailActivityTest
{
    private static Intent nextStartedByApp()
    {
        // Returns the next start request recorded for the application, or null once the queue is
        // empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void messageCardOpensDetailMarksItReadAndItsActionOpensTheLink()
    {
        Activity home = Signed.newAccountHome(true);
        View card = Signed.card(home, "Welcome to Jazz game night");
        // Tapping the card's content, not an action button, opens the message detail.
        Activity detail = Signed.open(home, card.findViewById(R.id.cardContent));

        assertTrue(detail instanceof CommunicationInfoDetailActivity);
        List<String> texts = StartApp.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Show this app at Gate A for a free poster while supplies last."));
        assertTrue(texts.toString(), texts.contains("Read more"));
        String path = "/core/organizations/" + ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId()
                + "/customers/" + ElrenoProxy.getInstance().getAccountManager().getAccount().id + "/messages/msg-1";
        // Opening the detail has to send a PUT to this message's path, and its body carries the
        // READ status.
        Signed.received("PUT " + path);
        assertTrue(Signed.standIn().lastBody(path).contains("\"READ\""));

        // Empties the queue of starts recorded so far, so the intent read after the click is the
        // action's own.
        while (nextStartedByApp() != null) { }
        detail.findViewById(R.id.communicationDetailAction).performClick();
        Intent link = nextStartedByApp();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The message's link is relative and resolves against the service's base URL, giving the
        // base URL plus "web/promo".
        assertEquals(Signed.standIn().getBaseUrl() + "web/promo", link.getDataString());
    }

    @Test
    public void messageWithPhoneLinkDials()
    {
        Activity home = Signed.home("fan@example.com", "jazz1234");
        Activity detail = Signed.open(home, Signed.card(home, "Need help at the arena?").findViewById(R.id.cardContent));

        // A phone link labels the action "Call" and starts a dial intent, not a direct call.
        assertTrue(StartApp.texts(detail.getWindow().getDecorView()).contains("Call"));
        while (nextStartedByApp() != null) { }
        detail.findViewById(R.id.communicationDetailAction).performClick();
        Intent dial = nextStartedByApp();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is passed on as a tel: URI without rewriting.
        assertEquals("tel:+18013257328", dial.getDataString());
    }

    @Test
    public void offerInstructionsAndTermsOpenTheirOwnScreen()
    {
        Signed.home("fan@example.com", "jazz1234");
        // Uses the first offer the communications manager already holds after sign-in, so no card
        // lookup is needed.
        Offer offer = ElrenoProxy.getInstance().getCommunicationsManager().getOffers().get(0);
        Activity detail = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), CommunicationOfferDetailActivity.class)
                .putExtra(BaseCommunicationDetailActivity.EXTRA_COMMUNICATION, offer));

        // Each section opens its own screen, titled in the action bar.
        Activity instructions = Signed.open(detail, detail.findViewById(R.id.communicationDetailInstructions));
        assertEquals("Instructions", instructions.getActionBar().getTitle());
        // Instructions and terms are maps of localized text; the test compares with the first
        // value, which is the one shown.
        assertTrue(StartApp.texts(instructions.getWindow().getDecorView()).contains(offer.instructions.values().iterator().next()));

        Activity terms = Signed.open(detail, detail.findViewById(R.id.communicationDetailTOS));
        assertEquals("Terms and conditions", terms.getActionBar().getTitle());
        assertTrue(StartApp.texts(terms.getWindow().getDecorView()).contains(offer.terms.values().iterator().next()));
    }

    @Test
    public void inVenueMessagesShowOnlyOnTheArenaWifi()
    {
        final Activity home = Signed.home("fan@example.com", "jazz1234");
        // Off the arena network, the general welcome card is shown and the in-venue card is not.
        assertNotNull(Signed.findCard(home, "Welcome to Jazz game night"));
        assertNull(Signed.findCard(home, "Halftime contest"));

        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's connectivity and wifi shadows are set to report a connected wifi network
        // whose SSID is "JazzArenaGuest".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("JazzArenaGuest");
        // The SSID is read from the wifi manager's connection info, so both shadows must be set
        // before the update.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The manager's next fetch refreshes home.
        ElrenoProxy.getInstance().getCommunicationsManager().update();
        // The refresh is asynchronous, so the test polls until the in-venue card appears.
        Signed.until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return Signed.findCard(home, "Halftime contest") != null;
            }
        });
        // On the arena wifi the welcome card goes away, so each of the two messages shows on only
        // one side.
        assertNull(Signed.findCard(home, "Welcome to Jazz game night"));
    }
}
