/*
 * Drives ProfileActivity end to end under Robolectric. Most tests sign up a new account through
 * openProfile, walk from the startup screens to home and tap the drawer header to reach the
 * profile. They then edit fields and answer dialogs, and check both the account held by
 * ElrenoProxy's account manager and the requests recorded by the web service that standIn returns.
 * Views are looked up inside the newProfileFragment by view(), and each UI step is followed by
 * StartApp.settle so queued work and replies land before the asserts. next and standIn are
 * package-visible and reused by other tests; some tests change the facebook.accessToken system
 * property, which is put back after every test.
 */
package elreno.module.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.User;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.Address;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.AddressTypeCode;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.auth.GatekeeperActivity;
import elreno.module.auth.TwitterWebViewAuthActivity;
import elreno.module.auth.TwitterWebViewAuthFragment;
import elreno.module.home.NewBrandHomeActivity;
import elreno.module.main.StartupActivity;
import elreno.view.AbstractAssetImageView;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest
{
    /**
     * The secret the signed-up account is created with; the email and password dialogs pass their
     * password check only when given this text.
     */
    private static final String PASSWORD = "secret12";

    /**
     * Read once when the class loads, so it keeps the value the JVM started with, or the default
     * when the property was unset; restoreFacebookToken writes it back.
     */
    private static final String FACEBOOK_TOKEN = System.getProperty("facebook.accessToken", "stand-in-facebook-token");

    /**
     * The profile screen of the running test; view() searches inside it, so a test assigns it
     * before its first view() call.
     */
    private ProfileActivity mProfile;

    @After
    public void restoreFacebookToken()
    {
        // System properties are process-wide, so a token one test sets would otherwise still be in
        // place for the tests that run after it.
        System.setProperty("facebook.accessToken", FACEBOOK_TOKEN);
    }

    @Test
    public void editedFieldsAreSavedOnTheAccount() throws Exception
    {
        mProfile = openProfile();
        assertEquals("84043", ((TextView) view(R.id.profilePostalCode)).getText().toString());

        // Moving the focus to the last name is what commits the first name.
        type(R.id.profileFirstName, "Anna", R.id.profileLastName);
        type(R.id.profileMobileNumber, "8015551234", R.id.profilePostalCode);
        ((EditText) view(R.id.profilePostalCode)).setText("84101");
        ((EditText) view(R.id.profilePostalCode)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The IME done action commits the postal code without any focus change.
        StartApp.settle(1000);
        view(R.id.profileDoB).performClick();
        StartApp.settle(300);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: month index 6 is the seventh month, which is why the
        // saved string starts with 07.
        datePicker.updateDate(1990, 6, 4);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        view(R.id.profileGender).performClick();
        StartApp.settle(300);
        // Item 0 of the gender list is saved under the FEMALE key and shown as Female.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        StartApp.settle(1000);

        Account saved = ElrenoProxy.getInstance().getAccountManager().getAccount();
        assertEquals("Anna", saved.givenName);
        // The ten typed digits are stored formatted, with the area code in parentheses.
        assertEquals("(801) 555-1234", saved.getMobilePhone().number);
        assertEquals("84101", saved.getPreferredAddress().postalCode);
        // Editing the postal code changes the one existing address instead of adding a second.
        assertEquals(1, saved.addresses.size());
        assertEquals("07/04/1990", saved.dateOfBirth);
        assertEquals("FEMALE", saved.gender.key);
        // The screen has to show the new values as well, not only the stored account.
        List<String> texts = StartApp.texts(mProfile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Anna") && texts.contains("Female"));
    }

    @Test
    public void emptyNameIsRefusedPostalInfoShowsAndRemovedDateIsCleared()
    {
        mProfile = openProfile();
        View postal = view(R.id.profilePostalCode);
        // A touch two pixels inside the right edge of the postal field, halfway down, opens the
        // info dialog whose text is checked next.
        postal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, postal.getWidth() - 2, postal.getHeight() / 2, 0));
        StartApp.settle(300);
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your postal code helps us offer events and deals near you."));

        // Clearing the first name and moving on gives a toast, and the stored name keeps the value
        // from openProfile.
        type(R.id.profileFirstName, "", R.id.profileLastName);
        assertEquals("Enter your first name.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", ElrenoProxy.getInstance().getAccountManager().getAccount().givenName);

        // The first visit confirms the picker's default date so there is a date to clear; the
        // second uses the neutral button, which empties both the stored date and the field.
        view(R.id.profileDoB).performClick();
        StartApp.settle(300);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        view(R.id.profileDoB).performClick();
        StartApp.settle(300);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StartApp.settle(1000);
        // A cleared date is stored as an empty string.
        assertEquals("", ElrenoProxy.getInstance().getAccountManager().getAccount().dateOfBirth);
        assertEquals("", ((TextView) view(R.id.profileDoB)).getText().toString());
    }

    @Test
    public void pickedPhotoIsUploadedShownAndRemoved() throws Exception
    {
        mProfile = openProfile();
        // A small blank bitmap compressed to PNG gives real image bytes for the picked URI.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves these bytes when the activity opens the photo URI.
        shadowOf(mProfile.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));

        view(R.id.profileImage).performClick();
        // The click can start other intents before the chooser, so intents are taken until one
        // with ACTION_CHOOSER turns up.
        Intent chooser = StartApp.waitForStartedActivity(mProfile, 5000);
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()))
        {
            chooser = StartApp.waitForStartedActivity(mProfile, 5000);
        }
        // The picked image comes back as the data of the chooser's result, as from a gallery.
        shadowOf(mProfile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        StartApp.settle(1500);

        Account saved = ElrenoProxy.getInstance().getAccountManager().getAccount();
        assertTrue(standIn().requests().contains("POST /core/customers/" + saved.id + "/assets"));
        // Once the upload is done, the image view's tag holds the account's profile asset id.
        assertEquals(saved.getProfileAssetId(), view(R.id.profileImage).getTag());
        assertTrue(standIn().lastBody("/core/customers/" + saved.id + "/assets").contains("PRIMARY_IMAGE"));

        // A long press offers removal; confirming it clears the asset from the account and sets
        // the tag to null.
        view(R.id.profileImage).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        assertFalse(ElrenoProxy.getInstance().getAccountManager().getAccount().hasProfileAsset());
        assertEquals(null, view(R.id.profileImage).getTag());
    }

    @Test
    public void emailChangesOnceThePasswordIsConfirmed()
    {
        mProfile = openProfile();

        view(R.id.profileEmail).performClick();
        StartApp.settle(300);
        // The email row first asks for the password; after a wrong one the same dialog stays open,
        // so it is confirmed again.
        Dialog auth = ShadowDialog.getLatestDialog();
        confirm(auth, "wrongpass");
        assertEquals("That password is not right.", ShadowToast.getTextOfLatestToast());
        confirm(auth, PASSWORD);
        // The right password opens a second dialog for the new email, which is now the latest
        // dialog.
        Dialog change = ShadowDialog.getLatestDialog();
        confirm(change, "not-an-email");
        // An invalid address sets an error on the input and keeps the dialog open.
        assertEquals("Enter a valid email address.", field(change, 0).getError().toString());
        // nanoTime gives a new address on each run.
        String email = "new" + System.nanoTime() + "@example.com";
        confirm(change, email);

        assertFalse(change.isShowing());
        assertEquals(email, ElrenoProxy.getInstance().getAccountManager().getAccount().getVisibleEmail());
        assertEquals(email, ((TextView) view(R.id.profileEmail)).getText().toString());
    }

    @Test
    public void facebookAccountShowsTheEmailAddedAfterSignIn()
    {
        // A token unique to this run is set before the Facebook button is pressed.
        System.setProperty("facebook.accessToken", "fb-" + System.nanoTime());
        // The second screen launch(2) starts is the sign-in selection, where the terms box is
        // checked before the Facebook button is pressed.
        Activity selection = StartApp.launch(2).get(1);
        ((android.widget.CheckBox) selection.findViewById(R.id.signInTermsBox)).setChecked(true);
        selection.findViewById(R.id.signInFacebookButton).performClick();
        // Facebook sign-in leads to a screen asking for more details; the email typed there is
        // what the profile must show later.
        Activity partial = StartApp.start(StartApp.waitForStartedActivity(selection, 10000));
        ((EditText) partial.findViewById(R.id.emailAddress)).setText("partial@example.com");
        shadowOf(partial).clickMenuItem(R.id.signUp);
        // Sign-up starts the gatekeeper, which then starts home; next skips any other intents
        // started on the way.
        Activity home = StartApp.start(next(StartApp.start(next(partial, GatekeeperActivity.class)), NewBrandHomeActivity.class));
        ((View) home.findViewById(R.id.profileName).getParent().getParent()).performClick();
        mProfile = (ProfileActivity) StartApp.start(next(home, ProfileActivity.class));

        assertEquals("partial@example.com", ((TextView) view(R.id.profileEmail)).getText().toString());
        // For an account made through Facebook the password-change row is hidden.
        assertEquals(View.GONE, view(R.id.profilePasswordChange).getVisibility());
    }

    @Test
    public void passwordChangesOnlyWithTheRightCurrentPassword()
    {
        mProfile = openProfile();
        view(R.id.profilePasswordChange).performClick();
        StartApp.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        field(dialog, 0).setText(PASSWORD);
        // With a five-letter new password the positive button stays disabled.
        field(dialog, 1).setText("short");
        assertFalse(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        field(dialog, 0).setText("wrongpass");
        // confirm fills the last field, the new password; field 0 holds the current one, and the
        // wrong current password is refused first.
        confirm(dialog, "newsecret");
        assertEquals("The current password is not right.", ShadowToast.getTextOfLatestToast());
        // The current field now holds the same text as the new one, so the unchanged-password
        // check fires.
        field(dialog, 0).setText("newsecret");
        confirm(dialog, "newsecret");
        assertEquals("The new password must differ from the current one.", ShadowToast.getTextOfLatestToast());
        field(dialog, 0).setText(PASSWORD);
        confirm(dialog, "newsecret");

        assertFalse(dialog.isShowing());
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        String account = ElrenoProxy.getInstance().getAccountManager().getAccount().id;
        // The request body sends the new password under newSecret.
        assertTrue(standIn().lastBody("/core/organizations/accounts/" + account + "/user/secret").contains("\"newSecret\":\"newsecret\""));
    }

    @Test
    public void facebookIsLinkedAndUnlinked()
    {
        mProfile = openProfile();
        // Set after the profile opens, so only the linking step sees this fresh token.
        System.setProperty("facebook.accessToken", "facebook-token-" + System.nanoTime());

        view(R.id.profileFacebook).performClick();
        StartApp.settle(1000);
        // Once linked, the row shows the Facebook account's name.
        assertEquals("Facebook fan", ((TextView) view(R.id.profileFacebook)).getText().toString());

        // Tapping a linked row asks to unlink; confirming empties the row.
        view(R.id.profileFacebook).performClick();
        StartApp.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        assertFalse(ElrenoProxy.getInstance().getAccountManager().getAccount().hasFacebook());
        assertEquals("", ((TextView) view(R.id.profileFacebook)).getText().toString());
    }

    @Test
    public void facebookAccountOfAnotherFanIsRefused()
    {
        mProfile = openProfile();
        // This fixed token is refused as already linked to another fan, so the account stays
        // unlinked.
        System.setProperty("facebook.accessToken", "facebook-token-of-sam");

        view(R.id.profileFacebook).performClick();
        StartApp.settle(1000);

        assertEquals("That account is already connected to another fan.", ShadowToast.getTextOfLatestToast());
        assertFalse(ElrenoProxy.getInstance().getAccountManager().getAccount().hasFacebook());
    }

    @Test
    public void twitterIsLinkedThroughItsSignInPageAndUnlinked() throws Exception
    {
        mProfile = openProfile();

        view(R.id.profileTwitter).performClick();
        // An empty verifier follows the callback as the authorize step returned it.
        returnFromTwitter("");

        assertTrue(((TextView) view(R.id.profileTwitter)).getText().toString().startsWith("jazzfan"));
        // Tapping the linked Twitter row asks to unlink, as the Facebook row does.
        view(R.id.profileTwitter).performClick();
        StartApp.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        assertFalse(ElrenoProxy.getInstance().getAccountManager().getAccount().hasTwitter());
    }

    @Test
    public void refusedTwitterVerifierShowsTheErrorAndHidesTheProgress() throws Exception
    {
        mProfile = openProfile();
        // The progress indicator shows while the sign-in page is open and must be hidden once the
        // failure comes back.
        AbstractAssetImageView progress = (AbstractAssetImageView) mProfile.findViewById(R.id.progressIndicator);

        view(R.id.profileTwitter).performClick();
        assertTrue(progress.isProgressShown());
        // The callback carries a verifier the stand-in's access_token step refuses with a 401.
        returnFromTwitter("refused");

        assertEquals("Twitter sign-in did not work. Try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isProgressShown());
        assertFalse(ElrenoProxy.getInstance().getAccountManager().getAccount().hasTwitter());
    }

    /** Follows the Twitter sign-in page to its callback, with the verifier replaced unless it is empty, and hands the result back. */
    private void returnFromTwitter(String verifier) throws Exception
    {
        // The intent is kept so the page's result can be delivered back as the answer to that same
        // request.
        Intent signIn = next(mProfile, TwitterWebViewAuthActivity.class);
        TwitterWebViewAuthActivity page = (TwitterWebViewAuthActivity) StartApp.start(signIn);
        WebView web = ((TwitterWebViewAuthFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.twitterAuthFragment)).getWebView();
        // The authorize URL the WebView loaded is fetched without following redirects, so the
        // Location header holds the callback URL with the issued verifier.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String callback = authorize.getHeaderField("Location");
        if (!verifier.isEmpty())
        {
            // replaceAll swaps the value up to the next & or the end: oauth_verifier=abc&x=1
            // becomes oauth_verifier=refused&x=1.
            callback = callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=" + verifier);
        }
        // Handing the callback to the WebViewClient, as a redirect would, lets the auth page read
        // it and set its result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        // The page's result code and intent reach the profile as the result of the sign-in intent.
        shadowOf(mProfile).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        StartApp.settle(1500);
    }

    @Test
    public void pushSwitchAndTopicsSubscribeOnTheService()
    {
        mProfile = openProfile();
        String org = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();

        // Turning push on subscribes the device, and END_OF_GAME is among the topics sent.
        view(R.id.profilePushSwitch).performClick();
        StartApp.settle(1500);
        // Read only after the switch, once the device is registered.
        String device = ElrenoProxy.getInstance().getSettings().getPushRegistrationId();
        String subscriptions = "/core/organizations/" + org + "/devices/" + device + "/subscriptions";
        assertTrue(standIn().lastBody(subscriptions).contains("END_OF_GAME"));

        view(R.id.profileNotifications).performClick();
        StartApp.settle(1000);
        AlertDialog topics = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Starting lineups", ((TextView) topics.getListView().getChildAt(0)).getText().toString());
        // Three topics are toggled, in this order, before the positive button sends the changes.
        shadowOf(topics).clickOnItem(3);
        shadowOf(topics).clickOnItem(2);
        shadowOf(topics).clickOnItem(5);
        topics.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        // End of quarter needs the final score, so choosing it kept the final score that was taken off.
        String subscribed = standIn().lastBody(subscriptions);
        // The last request lists newly added topics only, so END_OF_GAME missing from it, together
        // with no DELETE for it, means it stayed subscribed.
        assertTrue(subscribed, subscribed.contains("END_OF_PERIOD") && !subscribed.contains("END_OF_GAME"));
        assertFalse(standIn().requests().contains("DELETE " + subscriptions + "/END_OF_GAME"));
        // Topics taken off are deleted one by one under the subscriptions path.
        assertTrue(standIn().requests().contains("DELETE " + subscriptions + "/COMMUNICATION"));

        view(R.id.profilePushSwitch).performClick();
        StartApp.settle(1000);
        // Turning push off deletes the whole device registration and disables the topics row.
        assertTrue(standIn().requests().contains("DELETE /core/organizations/" + org + "/devices/" + device));
        assertFalse(view(R.id.profileNotifications).isEnabled());
    }

    @Test
    public void signOutDeletesTheSessionAndRestarts()
    {
        mProfile = openProfile();

        shadowOf(mProfile).clickMenuItem(R.id.profileLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);

        // The session must be deleted on the service and the local auth state cleared; next then
        // fails the test unless the startup screen is started again.
        assertTrue(standIn().requests().contains("DELETE /core/organizations/accounts/users/session"));
        assertFalse(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
        next(mProfile, StartupActivity.class);
    }

    /** Types into a field, then moves the focus on, which saves it. */
    private void type(int field, String text, int next)
    {
        // Focus is put on the field first so that the later move away counts as leaving it.
        view(field).requestFocus();
        ((EditText) view(field)).setText(text);
        // Focusing the next field commits the text; settle lets the save finish.
        view(next).requestFocus();
        StartApp.settle(1000);
    }

    private View view(int id)
    {
        // The search runs inside the profile fragment's own view.
        return mProfile.getSupportFragmentManager().findFragmentById(R.id.newProfileFragment).getView().findViewById(id);
    }

    /** Types the text into the dialog's last field and presses its positive button. */
    private static void confirm(Dialog dialog, String text)
    {
        // The last EditText in depth-first order is the one that takes the typed text.
        List<EditText> fields = fields(dialog.getWindow().getDecorView(), new ArrayList<EditText>());
        fields.get(fields.size() - 1).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
    }

    private static EditText field(Dialog dialog, int index)
    {
        // The index follows depth-first layout order; in the password dialog 0 is the current
        // password and 1 the new one.
        return fields(dialog.getWindow().getDecorView(), new ArrayList<EditText>()).get(index);
    }

    private static List<EditText> fields(View view, List<EditText> out)
    {
        // A parent is added before its children, which gives the order field and confirm index by.
        if (view instanceof EditText)
        {
            out.add((EditText) view);
        }
        // The ViewGroup check is in the loop condition, so a leaf view skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            fields(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    static WebServiceStandIn standIn()
    {
        // The port comes from the standin.port system property, 8089 when it is unset.
        return WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
    }

    /**
     * Waits for an activity of the type to be started and returns its intent, passing over others:
     * each screen listening for the sign-in starts HOME.
     */
    static Intent next(Activity from, Class<? extends Activity> type)
    {
        // Intents are resolved through the package manager because some carry only an action; a
        // non-matching intent is dropped and the wait, up to ten seconds, starts again.
        for (Intent intent; (intent = StartApp.waitForStartedActivity(from, 10000)) != null; )
        {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null && type.getName().equals(info.activityInfo.name))
            {
                return intent;
            }
        }
        // Reached when no intent arrives within a wait.
        throw new AssertionError("No " + type.getSimpleName() + " was started");
    }

    /**
     * From the app's start: signs up a fresh account on the sign-in screen through the app's
     * AuthenticationManager, follows HOME and taps the drawer header.
     */
    static ProfileActivity openProfile()
    {
        // The second screen launch(2) starts is the one that reacts to the sign-in and starts the
        // gatekeeper.
        List<Activity> screens = StartApp.launch(2);
        Account account = new Account();
        account.givenName = "Ann";
        account.surname = "Lee";
        account.user = new User();
        account.user.usernames = new ArrayList<Username>();
        Username username = new Username();
        // nanoTime gives each test a username not used before.
        username.userName = "ann" + System.nanoTime() + "@example.com";
        username.type = new ReferenceTerm<UsernameTypeCode>(UsernameTypeCode.EMAIL);
        account.user.usernames.add(username);
        account.user.secret = PASSWORD;
        // the sign-up screen's postal code
        Address address = new Address("84043");
        address.type = new ReferenceTerm<AddressTypeCode>(AddressTypeCode.HOME);
        account.addresses = new ArrayList<Address>(java.util.Arrays.asList(address));
        // The sign-up goes straight through the AuthenticationManager, with no callback passed.
        ElrenoProxy.getInstance().getAuthenticationManager().createAccount(account, null);
        Activity gatekeeper = StartApp.start(next(screens.get(1), GatekeeperActivity.class));
        Activity home = StartApp.start(next(gatekeeper, NewBrandHomeActivity.class));
        ((View) home.findViewById(R.id.profileName).getParent().getParent()).performClick();
        return (ProfileActivity) StartApp.start(next(home, ProfileActivity.class));
    }
}
