package elreno.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.manager.ModuleManager;
import elreno.module.auth.LoginActivityTest;
import elreno.module.auth.SignInSelectionActivity;
import elreno.module.auth.SignInSelectionActivityTest;
import elreno.module.main.view.DrawerMenuView;
import elreno.module.profile.ProfileActivity;
import elreno.module.profile.UnauthenticatedUserSettingsActivity;

/** The drawer of a module screen (home): raw config_drawer_menu merged with the service's features, opened through the gatekeeper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class DrawerMenuTest
{
    @Test
    public void everyDrawerItemOpensItsFeatureThroughTheGatekeeper()
    {
        ModuleActivity home = guestHome();
        DrawerMenuView menu = home.getDrawerMenuView();
        // Robolectric draws no frames for the drawer's slide, so it opens without one
        home.getDrawerLayout().openDrawer(menu, false);
        // Runs the main looper so the opened drawer's rows are laid out before their texts are
        // read.
        StartApp.settle(100);

        // Schedule, My Tickets, Jazz Rewards, Arena Guide: the service's display names; STATS_SCORES, MEDIA_HEADLINES stay out
        assertEquals(Arrays.asList("Sign in", "GAME DAY", "Home", "Schedule", "Game cast", "Head to head", "Leaders",
                "Lineups", "Player stats", "Shot chart", "Ticket request", "Seat upgrade", "My Tickets", "TEAM", "Roster",
                "Standings", "News", "Photos", "Videos", "Social", "Jazz Rewards", "VENUE", "Venue info", "Directions",
                "Venue maps", "Arena Guide"), StartApp.texts(menu));

        List<String> opened = new ArrayList<String>();
        // Walks flat list positions from just past the header views, so the Sign in header row is
        // never clicked here.
        for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++)
        {
            // getExpandableListPosition turns a flat position into a packed one, so only child
            // rows are clicked and group titles such as GAME DAY are skipped.
            if (ExpandableListView.getPackedPositionType(menu.getExpandableListPosition(i)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            {
                // The row view is left null; the flat position alone picks the item.
                menu.performItemClick(null, i, 0);
                // getNextStartedActivity takes the intent off the shadow's queue, so each click
                // sees only its own intent, and a click that starts nothing yields null and adds
                // no entry.
                Intent next = shadowOf(home).getNextStartedActivity();
                if (next != null)
                {
                    // Each entry is the simple name of the screen the gatekeeper opened, so the
                    // expected list below has 21 names for the 22 child rows, Home being the one
                    // that starts nothing.
                    opened.add(throughGatekeeper(next));
                }
            }
        }
        // Home is the screen shown, so its item just closes the drawer; a guest is asked to sign in for tickets
        assertEquals(Arrays.asList("EventHomeActivity", "BasketballPlayByPlayActivity", "BasketballHeadToHeadActivity",
                "BasketballLeadersManagerActivity", "BasketballLineupManagerActivity", "BasketballLineupManagerActivity",
                "BasketballShotChartManagerActivity", "ValidationRequiredActivity", "SeatUpgradeWebViewActivity",
                "FullWebViewActivity", "BasketballRosterActivity", "BasketballStandingsActivity", "NewMediaRecyclerActivity",
                "NewMediaRecyclerActivity", "NewMediaRecyclerActivity", "MediaSocialActivity", "FullWebViewActivity",
                "VenueInfoActivity", "VenueDirectionsActivity", "VenueMapActivity", "FullWebViewActivity"), opened);
    }

    @Test
    public void gatekeeperPassesTheServicesValuesAndResolvesEveryTypeTheAppLaunches()
    {
        // Called only for its launch; the home screen it returns is not used.
        guestHome();

        // Each gatekeeperResult call starts a fresh gatekeeper for the type's side-nav intent and
        // returns the intent it sends on, so the extras checked are the ones the gatekeeper passes
        // through.
        Intent seatUpgrade = gatekeeperResult(ConfigFeatureTypeCode.SEAT_UPGRADE);
        assertEquals(standInBaseUrl() + "web/seat-upgrade", seatUpgrade.getStringExtra("EXTERNAL_URL"));
        assertEquals("LIST", gatekeeperResult(ConfigFeatureTypeCode.EVENTS).getStringExtra("DEFAULT_VIEW"));
        assertEquals("PHOTOS", gatekeeperResult(ConfigFeatureTypeCode.MEDIA_PHOTOS).getStringExtra("DEFAULT_VIEW"));
        // launched from home (start-up, headlines card, featured stats card), not from the drawer
        assertEquals("NewBrandHomeActivity", resolve(gatekeeperResult(ConfigFeatureTypeCode.HOME)));
        assertEquals("NewMediaRecyclerActivity", resolve(gatekeeperResult(ConfigFeatureTypeCode.MEDIA_HEADLINES)));
        assertEquals("BasketballPlayByPlayActivity", resolve(gatekeeperResult(ConfigFeatureTypeCode.STATS_GAMECAST)));
        assertEquals("BasketballHeadToHeadActivity", resolve(gatekeeperResult(ConfigFeatureTypeCode.STATS_HEAD_TO_HEAD)));
    }

    @Test
    public void headerOpensSignInForAGuestAndTheGearOpensTheGuestSettings()
    {
        ModuleActivity home = guestHome();
        DrawerMenuView menu = home.getDrawerMenuView();

        // Child 0 of the list is the header row; for a guest it starts sign-in selection, carrying
        // the home screen's own intent as AuthenticatedIntent.
        menu.getChildAt(0).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInSelectionActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(home.getIntent(), signIn.getParcelableExtra("AuthenticatedIntent"));

        home.findViewById(com.melrera.elreno.core.R.id.settingsButton).performClick();
        assertEquals(UnauthenticatedUserSettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerShowsTheSignedInFanAndOpensTheProfile() throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(standInBaseUrl() + "core/organizations/org-jazz/accounts/users/sessions")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"username\":\"fan@example.com\",\"secret\":\"jazz1234\"}".getBytes("UTF-8"));
        JsonNode account = new ObjectMapper().readTree(c.getInputStream());
        // The returned id and sessionToken are stored as the active fan before launch, so the
        // launched app starts with them in place.
        ElrenoProxy.getInstance().getSettings().setActiveFanId(account.path("id").asText());
        ElrenoProxy.getInstance().getSettings().setActiveFanAuthToken(account.path("sessionToken").asText());
        ModuleActivity home = (ModuleActivity) StartApp.launch(3).get(2);
        home.getDrawerLayout().openDrawer(home.getDrawerMenuView(), false);
        StartApp.settle(100);

        // The header row comes first in layout order, so index 0 holds the account's display name
        // instead of Sign in.
        assertEquals("Jamie Fan", StartApp.texts(home.getDrawerMenuView()).get(0));
        home.getDrawerMenuView().getChildAt(0).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingInTakesTheGuestHeaderOffTheMultisportList()
    {
        ModuleActivity home = guestHome();
        // multisportDrawer is a separate list from getDrawerMenuView; for a guest it carries one
        // header view.
        assertEquals(1, home.multisportDrawer.getHeaderViewsCount());

        home.getDrawerMenuView().getChildAt(0).performClick();
        // The sign-in screen is started by hand and the home screen paused, the way
        // StartApp.launch pauses a screen that is left.
        Activity selection = StartApp.start(shadowOf(home).getNextStartedActivity());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        Activity login = SignInSelectionActivityTest.choose(selection, com.melrera.elreno.core.R.id.signInButton);
        LoginActivityTest.fill(login, "fan@example.com", "jazz1234");
        shadowOf(login).clickMenuItem(com.melrera.elreno.core.R.id.signIn);
        // Waits up to 10 seconds for the login to finish its HTTP sign-in and start its next
        // screen; that intent itself is not used.
        StartApp.waitForStartedActivity(login, 10000);
        // Back on the home screen, which updates its side nav for the account.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);

        // Once resumed for the signed-in account, the header is gone, so the count drops from 1 to
        // 0.
        assertEquals(0, home.multisportDrawer.getHeaderViewsCount());
    }

    private static ModuleActivity guestHome()
    {
        // With the first-launch flag cleared, the third screen the launch follows is the home
        // module, cast to ModuleActivity here.
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        return (ModuleActivity) StartApp.launch(3).get(2);
    }

    private static String standInBaseUrl()
    {
        // Reads the same standin.port property and default as StartApp.launch, so the URL matches
        // the one the app was pointed at.
        return stub.service.WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).getBaseUrl();
    }

    /** Starts the gatekeeper with the intent a drawer item sends and returns the simple name of the activity it opens. */
    private static String throughGatekeeper(Intent intent)
    {
        // Drawer intents are implicit; this checks they resolve to the gatekeeper before
        // StartApp.start resolves and starts it the same way.
        assertEquals("GatekeeperActivity", resolve(intent));
        Activity gatekeeper = StartApp.start(intent);
        return resolve(shadowOf(gatekeeper).getNextStartedActivity());
    }

    /** The intent the gatekeeper sends on for the implicit intent of a type. */
    private static Intent gatekeeperResult(ConfigFeatureTypeCode type)
    {
        Intent intent = ModuleManager.getIntentForSideNavType(type);
        assertEquals("GatekeeperActivity", resolve(intent));
        // No wait is added: StartApp.start already runs the main looper for 300 ms, and the
        // started intent is read right after.
        return shadowOf(StartApp.start(intent)).getNextStartedActivity();
    }

    private static String resolve(Intent intent)
    {
        if (intent.getComponent() != null)
        {
            // A short class name may be relative with a leading dot or fully qualified; the regex
            // drops everything up to the last dot in both cases, so a.b.GatekeeperActivity becomes
            // GatekeeperActivity.
            return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
        }
        // Implicit intents are resolved through the manifest, and the class name is cut after its
        // last dot.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
