package elreno.module.main;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import elreno.ElrenoProxy;
import elreno.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugSettingsActivityTest
{
    @Test
    public void explore() throws Exception
    {
        StartApp.launch(2);
        System.out.println("core before " + ElrenoProxy.getInstance().getSettings().getFan360CoreURL());
        Activity debug = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), DebugSettingsActivity.class));
        System.out.println(StartApp.describe(debug));
        System.out.println("core after " + ElrenoProxy.getInstance().getSettings().getFan360CoreURL());
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        System.out.println(StartApp.screenshot(debug, "h13-debug"));
    }
}
