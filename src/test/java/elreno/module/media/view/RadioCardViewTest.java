package elreno.module.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioCardViewTest
{
    @Test
    public void tappingTheHomeRadioCardPlaysTheFirstStreamOfTheBroadcastPlaylist() throws Exception
    {
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);
        WebServiceStandIn standIn = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        String track = standIn.getContentUrl() + "radio/jazz-radio.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        Intent bind = new Intent(app, RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, RadioService.class), service.onBind(bind));

        List<Activity> screens = StartApp.launch(3);
        Activity home = screens.get(screens.size() - 1);
        StartApp.settle(2000);
        RadioCardView card = find(home.getWindow().getDecorView());
        System.out.println("HOME " + StartApp.describe(home) + " " + standIn.requests());
        System.out.println("CARD " + StartApp.texts(card));
        StartApp.screenshot(home, "h12-radio-home");
        card.performClick();
        StartApp.settle(2000);

        assertTrue(standIn.requests().toString(), standIn.requests().contains("GET /content/radio/jazz-radio.pls"));
        assertTrue(RadioService.getInstance().isPlaying());
    }

    private static RadioCardView find(View view)
    {
        if (view instanceof RadioCardView)
        {
            return (RadioCardView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                RadioCardView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
