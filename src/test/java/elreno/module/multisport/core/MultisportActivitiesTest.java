package elreno.module.multisport.core;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import elreno.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultisportActivitiesTest
{
    @Test
    public void explore() throws Exception
    {
        StartApp.launch(2);
        Activity skip = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MultisportSkipSigninActivity.class));
        System.out.println(StartApp.describe(skip));
        System.out.println(StartApp.screenshot(skip, "h13-ms-skip"));
    }
}
