/*
 * Checks the home screen radio card end to end: its labels, the play and stop drawables, the
 * playlist fetch and the RadioService state. Media info is registered with ShadowMediaPlayer for
 * the track URL, and the RadioService intent is bound to a service the test created, so the card
 * controls an instance the test can query. The app is marked as past its first launch, then three
 * screens are booted. find walks the decor view depth first for the card, and button reads which
 * drawable the play/pause image was made from.
 */
package elreno.module.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrera.elreno.module.media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import elreno.ElrenoProxy;
import elreno.StartApp;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp")
public class RadioCardViewTest
{
    /**
     * Depth first; returns the first RadioCardView in child order, or null when there is none.
     */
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

    private static int button(RadioCardView card)
    {
        // Reads the resource id the drawable came from, so the icon can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) card.findViewById(R.id.playPause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingTheHomeRadioCardPlaysTheFirstStreamOfTheBroadcastPlaylist()
    {
        WebServiceStandIn standIn = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        // The device plays the playlist's track; the system binds the card to the service.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(standIn.getContentUrl() + "radio/jazz-radio.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // The test keeps this instance to ask isPlaying and to destroy it at the end.
        ServiceController<RadioService> controller = Robolectric.buildService(RadioService.class).create();
        RadioService service = controller.get();
        Intent bind = new Intent(app, RadioService.class);
        // Binding the RadioService intent hands back this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, RadioService.class), service.onBind(bind));
        ElrenoProxy.getInstance().getSettings().setApplicationFirstLaunch(false);

        List<Activity> screens = StartApp.launch(3);
        StartApp.settle(2000);
        // The last of the three screens is searched for the card.
        RadioCardView card = find(screens.get(screens.size() - 1).getWindow().getDecorView());
        // Comparing the list's toString checks both texts and their order.
        assertEquals("[Live Radio, KJZZ 1320 AM]", StartApp.texts(card).toString());
        assertEquals(R.drawable.broadcast_play_btn, button(card));

        card.performClick();
        StartApp.settle(2000);
        // Tapping fetches the broadcast's .pls playlist before the service plays.
        assertTrue(standIn.requests().contains("GET /content/radio/jazz-radio.pls"));
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.broadcast_stop_btn, button(card));

        // Stopping takes effect at once, with no settle needed.
        card.performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.broadcast_play_btn, button(card));
        // Destroying the service keeps its static instance from reaching later tests.
        controller.destroy();
    }
}
