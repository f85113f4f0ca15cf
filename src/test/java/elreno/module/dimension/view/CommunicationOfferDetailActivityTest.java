/*
 * Robolectric tests for the offer detail screen. They cover marking an offer read on open and
 * redeeming it through confirmation dialogs, then the code dialog. They also cover the expiry
 * text, a refused redeem, the Parcel round trip of an Offer and two older detail activities.
 * openOffer signs up a fresh account and opens an offer card by title. detail starts the screen
 * straight from an Offer put in the intent. yes confirms a dialog found by its text.
 */
package elreno.module.dimension.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.communications.Offer;
import com.melrera.elreno.fan360.enums.OfferStatusTypeCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.dimension.Signed;
import elreno.module.dimension.offer.OfferDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class CommunicationOfferDetailActivityTest
{
    private static String offerPath(String offerId)
    {
        // Built at call time from the signed-in account, ending in "/offers/" plus the offer id
        // such as "of-1".
        return "/core/organizations/" + ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId()
                + "/customers/" + ElrenoProxy.getInstance().getAccountManager().getAccount().id + "/offers/" + offerId;
    }

    private static Activity openOffer(String title)
    {
        // A new account each time gives offers in their starting state, not one already redeemed
        // by an earlier test.
        Activity home = Signed.newAccountHome(true);
        return Signed.open(home, Signed.card(home, title).findViewById(R.id.cardContent));
    }

    private static void yes(String dialogText)
    {
        ((AlertDialog) Signed.dialog(dialogText)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void singleUseOfferIsMarkedReadGotThenUsedAndShowsItsCode()
    {
        // A single-use offer goes through two confirmations before its code is shown.
        Activity detail = openOffer("Free soft drink");

        assertTrue(detail instanceof CommunicationOfferDetailActivity);
        List<String> texts = StartApp.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("One free fountain drink at any concession stand."));
        assertTrue(texts.toString(), texts.contains("Get offer"));
        assertTrue(texts.toString(), texts.contains("Terms and conditions"));
        // The expiry line is the text right after the " - " separator in the detail's view texts.
        assertTrue(texts.toString(), texts.get(texts.indexOf(" - ") + 1).startsWith("Expires "));
        // Opening the offer sends a PUT with READ before anything is tapped.
        Signed.received("PUT " + offerPath("of-1"));
        assertTrue(Signed.standIn().lastBody(offerPath("of-1")).contains("\"READ\""));

        detail.findViewById(R.id.communicationDetailAction).performClick();
        yes("Use this offer now?");
        // Only single-use offers show this timed warning; the 5 min matches the "5:00" countdown
        // in the code dialog.
        yes("Once used, this offer must be shown within 5 min.");

        List<String> code = Signed.texts(Signed.dialog("Show the code to the cashier."));
        // Position 2 in the code dialog's texts is the redeem code and position 3 the countdown,
        // starting at 5:00.
        assertTrue(code.toString(), code.get(2).startsWith("DRINK-"));
        assertEquals("5:00", code.get(3));
        // The code dialog only appears after the REDEEMED status has been sent.
        assertTrue(Signed.standIn().lastBody(offerPath("of-1")).contains("\"REDEEMED\""));
        // The used single-use offer is gone from the list, so the screen turns expired.
        assertTrue(StartApp.texts(detail.getWindow().getDecorView()).contains("Expired"));
    }

    @Test
    public void offerWithSeveralUsesIsRedeemedWithoutTheTimedWarning()
    {
        Activity detail = openOffer("20% off at the team store");

        detail.findViewById(R.id.communicationDetailAction).performClick();
        // One confirmation is enough here: the timed warning is skipped, and the code dialog
        // follows straight away.
        yes("Use this offer now?");

        List<String> code = Signed.texts(Signed.dialog("Show the code at checkout."));
        assertTrue(code.toString(), code.get(2).startsWith("STORE20-"));
        assertTrue(Signed.standIn().lastBody(offerPath("of-2")).contains("\"REDEEMED\""));
        // An offer with uses left keeps its "Use offer" button after a redeem.
        assertEquals("Use offer", ((Button) detail.findViewById(R.id.communicationDetailAction)).getText().toString());
    }

    @Test
    public void expiryShowsCountdownInTheLastHoursAndExpiredAfterwards()
    {
        Signed.home("fan@example.com", "jazz1234");
        // The Offer from the manager is changed in place; detail then puts it in the intent, so
        // each screen sees the endDate set just before.
        Offer offer = ElrenoProxy.getInstance().getCommunicationsManager().getOffers().get(0);

        // Two hours ahead falls in the countdown window, so the line reads "Expires in 2 h" rather
        // than a date.
        offer.endDate = new Date(System.currentTimeMillis() + 2 * 3600 * 1000L);
        List<String> soon = StartApp.texts(detail(offer).getWindow().getDecorView());
        assertTrue(soon.toString(), soon.get(soon.indexOf(" - ") + 1).startsWith("Expires in 2 h"));

        // A minute in the past is enough for "Expired" and for hiding the action button.
        offer.endDate = new Date(System.currentTimeMillis() - 60000L);
        Activity expired = detail(offer);
        assertTrue(StartApp.texts(expired.getWindow().getDecorView()).contains("Expired"));
        assertFalse(expired.findViewById(R.id.communicationDetailAction).isShown());
    }

    /** Guards that a redeem the service refuses (other than a 403) sets the offer back instead of leaving it REDEEMED. */
    @Test
    public void refusedRedeemLeavesTheSingleUseOfferUsable()
    {
        Signed.newAccountHome(true);
        // The app's copy says ordered, but the service has no order for it and so refuses to redeem it.
        Offer offer = (Offer) ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById("of-1");
        // With the status forced to ORDERED, tapping the action skips "Use this offer now?" and
        // goes straight to the timed warning.
        offer.offerStatus = new ReferenceTerm<OfferStatusTypeCode>(OfferStatusTypeCode.ORDERED);
        Activity detail = detail(offer);

        // Clearing earlier toasts means the wait below only ends on a toast from this redeem.
        ShadowToast.reset();
        detail.findViewById(R.id.communicationDetailAction).performClick();
        yes("Once used, this offer must be shown within 5 min.");

        Signed.until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return ShadowToast.getLatestToast() != null;
            }
        });
        Offer after = (Offer) ElrenoProxy.getInstance().getCommunicationsManager().getCommunicationById("of-1");
        // The failure message tells a dropped offer (null) from one left in another status.
        assertTrue("offer left " + (after == null ? "REDEEMED and dropped" : after.offerStatus.key),
                after != null && after.offerStatus.key == OfferStatusTypeCode.ORDERED);
        assertEquals("Use offer", ((Button) detail.findViewById(R.id.communicationDetailAction)).getText().toString());
        // Besides the offer staying ORDERED, the fan gets the generic error toast and the button
        // still reads "Use offer".
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    private static Activity detail(Offer offer)
    {
        // The Offer is written into the intent under the base class's EXTRA_COMMUNICATION key,
        // which the offer screen reads.
        return StartApp.start(new Intent(RuntimeEnvironment.getApplication(), CommunicationOfferDetailActivity.class)
                .putExtra(BaseCommunicationDetailActivity.EXTRA_COMMUNICATION, offer));
    }

    @Test
    public void offerWithoutStartDateSurvivesTheParcelRoundTrip()
    {
        // Guards the parcel write of a communication whose startDate is null (was a NullPointerException).
        Signed.home("fan@example.com", "jazz1234");
        Offer offer = ElrenoProxy.getInstance().getCommunicationsManager().getOffers().get(0);
        // A null startDate must be written and read back as null.
        offer.startDate = null;

        Parcel parcel = Parcel.obtain();
        offer.writeToParcel(parcel, 0);
        // The read has to start from the beginning of what was written, so the position is reset
        // before createFromParcel.
        parcel.setDataPosition(0);
        Offer copy = Offer.CREATOR.createFromParcel(parcel);
        // The copy is complete once built, so the parcel can be recycled before the assertions.
        parcel.recycle();

        assertNull(copy.startDate);
        assertEquals(offer.id, copy.id);
        assertEquals(offer.title, copy.title);
        assertEquals(offer.endDate, copy.endDate);
        assertEquals(offer.terms, copy.terms);
        // Status is a ReferenceTerm, so the keys are compared, not the wrappers.
        assertEquals(offer.status.key, copy.status.key);
    }

    @Test
    public void deprecatedDetailScreensOpenOnTheirExplicitIntents()
    {
        Signed.home("fan@example.com", "jazz1234");
        Offer offer = ElrenoProxy.getInstance().getCommunicationsManager().getOffers().get(0);
        String title = offer.title.values().iterator().next();

        // OfferDetailActivity takes the offer under its own OFFER key, not EXTRA_COMMUNICATION.
        Activity offerDetail = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), OfferDetailActivity.class)
                .putExtra(OfferDetailActivity.OFFER, offer));
        List<String> texts = StartApp.texts(offerDetail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(title) && texts.contains("Get offer") && texts.contains("Show terms"));

        Activity commDetail = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), CommunicationDetailActivity.class)
                .putExtra(CommunicationDetailActivity.COMMUNICATION, offer));
        texts = StartApp.texts(commDetail.getWindow().getDecorView());
        // The older communication screen shows the same title and "Get offer", plus a "Delete"
        // action.
        assertTrue(texts.toString(), texts.contains(title) && texts.contains("Get offer") && texts.contains("Delete"));
    }
}
