package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import elreno.StartApp;
import elreno.module.auth.SignInSelectionActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest
{
    @Test
    public void firstLaunchLoadsTheOrganizationThenOpensSignInSelection()
    {
        List<Activity> screens = StartApp.launch(2);

        assertEquals(2, screens.size());
        assertTrue(screens.get(1) instanceof SignInSelectionActivity);
        assertTrue(StartApp.texts(screens.get(1).getWindow().getDecorView()).contains("Sign in with email"));
    }
}
