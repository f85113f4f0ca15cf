/*
 * Robolectric tests for the ticket request form, reached through the drawer menu and a gatekeeper
 * screen. openFromDrawer finds the drawer child whose feature key is TICKET_REQUEST and clicks it.
 * It then follows two started intents and waits until the game picker has entries. send sets the
 * quantity, taps send and returns the toast. The tests compare that toast and the body last sent
 * to the customer's ticket-requests path.
 */
package elreno.module.dimension.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.StartApp;
import com.melrera.elreno.fan360.menu.MenuFeature;
import elreno.module.dimension.Signed;
import elreno.module.main.view.DrawerMenuView;

@RunWith(RobolectricTestRunner.class)
public class TicketRequestActivityTest
{
    /** Taps the drawer's ticket request item and follows the gatekeeper to the form, with its games loaded. */
    private static Activity openFromDrawer(Activity home)
    {
        // The drawer's expandable adapter holds MenuFeature children, grouped by section, so every
        // child is cast and matched by key.
        DrawerMenuView drawer = (DrawerMenuView) home.findViewById(R.id.drawerMenuView);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++)
        {
            for (int c = 0; c < menu.getChildrenCount(g); c++)
            {
                // Keys are enum constants, so an identity comparison is enough.
                if (((MenuFeature) menu.getChild(g, c)).key == ConfigFeatureTypeCode.TICKET_REQUEST)
                {
                    // Calls the drawer's own child-click handler with group and child indexes, as
                    // a real tap would; the view argument is null and the id is 0, and the handler
                    // is expected to ignore them.
                    drawer.onChildClick(drawer, null, g, c, 0);
                }
            }
        }
        // The drawer starts a gatekeeper activity, and that one starts the form; each hop must be
        // started by hand under Robolectric.
        Activity gatekeeper = StartApp.start(StartApp.waitForStartedActivity(home, 5000));
        final Activity form = StartApp.start(StartApp.waitForStartedActivity(gatekeeper, 5000));
        // Games arrive from the service after start, so picker positions are only usable once the
        // count is above zero.
        Signed.until(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return ((Spinner) form.findViewById(R.id.ticketRequestEventPicker)).getCount() > 0;
            }
        });
        return form;
    }

    private static String send(Activity form, String quantity)
    {
        ((EditText) form.findViewById(R.id.ticketRequestQuantity)).setText(quantity);
        return Signed.send(form);
    }

    private static String path()
    {
        // Built from the signed-in account at call time, like the other paths, ending in
        // "/ticket-requests".
        return "/core/organizations/" + ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId()
                + "/customers/" + ElrenoProxy.getInstance().getAccountManager().getAccount().id + "/ticket-requests";
    }

    @Test
    public void gameRequestIsStoredAndASecondOneForTheGameHitsTheLimit()
    {
        Activity home = Signed.newAccountHome(true);
        Activity form = openFromDrawer(home);

        assertTrue(form instanceof TicketRequestActivity);
        List<String> texts = StartApp.texts(form.getWindow().getDecorView());
        // The form shows both request types and fills in the signed-in account's email as a
        // contact.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Season tickets", "Single game", Signed.email)));
        Spinner games = (Spinner) form.findViewById(R.id.ticketRequestEventPicker);
        games.setSelection(1);
        // The Event behind position 1 is kept so its id can be matched in the body.
        Event game = (Event) games.getSelectedItem();
        // Choosing email as the contact; without a contact choice the form refuses to send.
        form.findViewById(R.id.ticketRequestEmailSwitch).performClick();

        // The thank-you toast uses the account holder's first name.
        assertEquals("Thanks, Casey! We will contact you about your ticket request.", send(form, "4"));
        String body = Signed.standIn().lastBody(path());
        // Quantity is sent as a JSON number (4, no quotes); single-game requests carry the
        // eventId.
        assertTrue(body, body.contains("\"eventId\":\"" + game.id + "\"") && body.contains("\"quantity\":4")
                && body.contains("SINGLE") && body.contains("EMAIL"));

        Activity again = openFromDrawer(home);
        ((Spinner) again.findViewById(R.id.ticketRequestEventPicker)).setSelection(1);
        // The second form is filled exactly like the first, so the only difference the service
        // sees is that this game already has a request.
        again.findViewById(R.id.ticketRequestEmailSwitch).performClick();
        // The service allows one ticket request per game for this account, so the second is
        // refused whatever the quantity.
        assertEquals("You have reached the ticket request limit for this game.", send(again, "2"));
    }

    @Test
    public void formChecksQuantityAndContactAndASeasonRequestNamesNoGame()
    {
        Activity form = openFromDrawer(Signed.home("fan@example.com", "jazz1234"));

        // The checks run in order: quantity first, then the contact choice, then the phone number.
        assertEquals("Enter how many tickets you want.", send(form, ""));
        assertEquals("Choose how we should contact you.", send(form, "2"));
        form.findViewById(R.id.ticketRequestPhoneSwitch).performClick();
        ((EditText) form.findViewById(R.id.ticketRequestPhoneContact)).setText("12");
        // "12" is too short to count as a valid mobile number.
        assertEquals("Enter a valid mobile phone number.", send(form, "2"));

        RadioGroup types = (RadioGroup) form.findViewById(R.id.ticketRequestType);
        // The first radio button is the season option; choosing it drops the game from the
        // request.
        types.check(types.getChildAt(0).getId());
        ((EditText) form.findViewById(R.id.ticketRequestPhoneContact)).setText("8015550100");
        assertEquals("Thanks, Jamie! We will contact you about your ticket request.", send(form, "2"));
        String body = Signed.standIn().lastBody(path());
        // A season request carries the phone contact but no eventId at all.
        assertTrue(body, body.contains("SEASON") && body.contains("8015550100") && !body.contains("eventId"));
    }
}
