/*
 * Robolectric tests of DebugSettingsActivity. They cover what it shows about the version and
 * current hosts, and how its switches and environment spinner write to ElrenoSettings. They also
 * check that entering a new core host, once the follow-up dialog is confirmed, signs the fan out,
 * clears the push id and restarts the app. Tests open the screen with StartApp and act on its
 * views and dialogs. They then read the settings object, the requests the web service logged and
 * the Intent started from the application.
 */
package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.melrera.jazz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import elreno.module.dimension.Signed;
import elreno.setting.ElrenoSettings;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DebugSettingsActivityTest
{
    @Test
    public void showsTheHostsAndStoresTheSwitchesAndTheChosenEnvironment()
    {
        // The app is started before the settings are read, so the hosts compared below are those
        // the running app holds.
        StartApp.launch(2);
        ElrenoSettings settings = ElrenoProxy.getInstance().getSettings();
        Activity debug = open();
        List<String> texts = StartApp.texts(debug.getWindow().getDecorView());
        assertTrue(texts.contains("Version: 1.0"));
        assertTrue(texts.contains(settings.getFan360CoreURL()));
        assertTrue(texts.contains(settings.getFan360ContentURL()));
        // The prod key starts checked; after Training is chosen the dev key is checked instead.
        assertTrue(((CompoundButton) debug.findViewById(R.id.prodKey)).isChecked());

        ((CompoundButton) debug.findViewById(R.id.ignoreWifi)).performClick();
        ((CompoundButton) debug.findViewById(R.id.ignoreLocation)).performClick();
        // Each switch click is stored at once, with no save step.
        assertTrue(settings.getSVMIgnoreWifi());
        assertTrue(settings.getMediaIgnoreLocation());

        Spinner environments = (Spinner) debug.findViewById(R.id.environmentSelection);
        // The spinner lists 10 environments with Training at position 5. Choosing it swaps both
        // Fan360 URLs to the training resources and the core auth header to the dev one.
        assertEquals(10, environments.getCount());
        assertEquals("Training", environments.getItemAtPosition(5));
        environments.setSelection(5);
        // The spinner reports a selection through the looper, so settle lets the new values reach
        // the settings.
        StartApp.settle(300);
        assertEquals(debug.getString(R.string.fan360_training_core_url), settings.getFan360CoreURL());
        assertEquals(debug.getString(R.string.fan360_training_content_url), settings.getFan360ContentURL());
        assertEquals(debug.getString(R.string.config_fan360_core_dev_authentication_header), settings.getFan360CoreAuthHeader());
        assertTrue(((CompoundButton) debug.findViewById(R.id.devKey)).isChecked());
        // Changing environment ends with a warning that the app will be killed to reset data.
        assertEquals("Your app will be killed to ensure data reset.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aNewCoreHostSignsOutOnItClearsThePushIdAndRestarts()
    {
        Signed.home("fan@example.com", "jazz1234");
        ElrenoSettings settings = ElrenoProxy.getInstance().getSettings();
        // A push id is stored first so the host change can be shown to clear it.
        settings.setPushRegistrationId("gcm-device-1");
        Activity debug = open();

        // The same stand-in under another name, as a developer would type a test server.
        debug.findViewById(R.id.coreHostIp).performClick();
        AlertDialog hostDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(hostDialog).getView()).setText("http://127.0.0.1:" + Integer.getInteger("standin.port", 8089) + "/core");
        hostDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle(100);
        String newHost = "http://127.0.0.1:" + Integer.getInteger("standin.port", 8089) + "/core/";
        assertEquals(newHost, settings.getFan360CoreURL());

        // The request log is cleared before the restart dialog is confirmed, so a session DELETE
        // found afterwards comes from this confirmation.
        WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).clearRequests();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.settle(1000);
        // The DELETE reaches the logged service because the new host names its port. After that,
        // the push id is empty, the fan is signed out, StartupActivity is started from the
        // application, and the new host survives the reset.
        assertTrue(WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests()
                .contains("DELETE /core/organizations/accounts/users/session"));
        assertEquals("", settings.getPushRegistrationId());
        assertFalse(ElrenoProxy.getInstance().getAuthenticationManager().isAuthenticated());
        assertEquals(StartupActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(newHost, settings.getFan360CoreURL());
    }

    private static Activity open()
    {
        return StartApp.start(new Intent(RuntimeEnvironment.getApplication(), DebugSettingsActivity.class));
    }
}
