/*
 * Drives the Videos feature under Robolectric and checks which activity or intent each kind of
 * video card leads to. tapVideo searches the laid-out cards of the feature's second tab for a
 * title and returns the next activity the Videos screen starts. Each test boots the app with
 * StartApp.launch before opening any screen. The shared static videos field must be set through
 * openFeature before tapVideo is called. Service calls are checked against the request lines the
 * WebServiceStandIn records.
 */
package elreno.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.module.media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import elreno.StartApp;
import elreno.module.media.ooyala.MediaVideoOoyalaSDKActivity;
import elreno.view.TabsAdapter;
import stub.service.WebServiceStandIn;

/**
 * tapVideo only searches the RecyclerView's attached children, so the tall screen qualifier keeps
 * more cards laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp")
public class MediaUtilTest
{
    /**
     * Static so the helper can reach it; it is set in each test from openFeature and keeps an
     * earlier test's activity until reassigned.
     */
    private static Activity videos;

    /** Taps the video card with the title on the Videos tab and returns the intent the app starts. */
    private static Intent tapVideo(String title)
    {
        TabsAdapter tabs = (TabsAdapter) ((ViewPager) videos.findViewById(R.id.viewPager)).getAdapter();
        // Index 1 is the second tab; its fragment's view must already exist, which the settle
        // inside openFeature allows for.
        RecyclerView list = (RecyclerView) tabs.getFragmentByIndex(1).getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View card = list.getChildAt(i);
            // texts returns a list, so contains needs one whole text of the card to equal the
            // title, not just include it.
            if (StartApp.texts(card).contains(title))
            {
                card.performClick();
                // The video kinds differ only in the intent that comes back here, waited for up to
                // 2000 ms.
                return StartApp.waitForStartedActivity(videos, 2000);
            }
        }
        // The message lists every text in the list, so a missing or renamed card shows what was
        // there instead.
        throw new AssertionError("No card " + title + " in " + StartApp.texts(list));
    }

    @Test
    public void eachVideoProviderOpensItsPlayer()
    {
        StartApp.launch(2);
        videos = NewMediaRecyclerActivityTest.openFeature(ConfigFeatureTypeCode.MEDIA_VIDEOS);

        // Starting the returned intent lets the test inspect the player's own layout, not only its
        // class.
        Activity ooyala = StartApp.start(tapVideo("Highlights: Jazz 101, Blazers 89"));
        assertTrue(ooyala instanceof MediaVideoOoyalaSDKActivity);
        assertTrue(StartApp.texts(ooyala.findViewById(R.id.playerLayout)).contains("Video standin-embed-001"));

        // NBA: the link is resolved through the content service, then the video it names is viewed.
        Activity nba = StartApp.start(tapVideo("Postgame: Coach on the Denver loss"));
        assertTrue(nba instanceof NbaMediaVideoActivity);
        // NbaMediaVideoActivity launches the player itself, so its next started activity, waited
        // for up to 5000 ms, is the view intent.
        Intent play = StartApp.waitForStartedActivity(nba, 5000);
        WebServiceStandIn standIn = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        // The content lookup for vid-2 must have reached the service before the player intent.
        assertTrue(standIn.requests().contains("GET /content/nba/video/vid-2"));
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(standIn.getContentUrl() + "media/vid-2.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, nba.getRequestedOrientation());

        // YouTube and plain cards hand off straight to a view intent, so the intent is checked
        // without starting it.
        Intent youtube = tapVideo("Top 5 plays of the week");
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/watch?v=StandIn0001", youtube.getDataString());

        Intent plain = tapVideo("Arena tour");
        assertEquals(standIn.getContentUrl() + "media/vid-4.mp4", plain.getDataString());
        assertEquals("video/*", plain.getType());
    }

    @Test
    public void anNbaLinkTheServiceCannotResolveShowsItsMessageAndCloses()
    {
        StartApp.launch(2);
        WebServiceStandIn standIn = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089));
        // Built directly with the URL extra to target an id, vid-9, that the service cannot
        // resolve.
        Activity nba = Robolectric.buildActivity(NbaMediaVideoActivity.class, new Intent()
                .putExtra(NbaMediaVideoActivity.URL, standIn.getContentUrl() + "nba/video/vid-9")).setup().get();
        // Gives the lookup time to fail and the toast time to appear.
        StartApp.settle(2000);

        assertEquals("No video vid-9", ShadowToast.getTextOfLatestToast());
        assertTrue(nba.isFinishing());
        // Nothing was launched after the failure.
        assertEquals(null, shadowOf(nba).getNextStartedActivity());
    }
}
