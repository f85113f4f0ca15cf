/*
 * Opens a news story from the media feature and checks its title, byline, image and the HTML given
 * to the WebView. It also checks that starting the story screen without content shows the generic
 * error toast.
 */
package elreno.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.module.media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import elreno.StartApp;
import elreno.view.TabsAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaContentViewActivityTest
{
    @Test
    public void tappingAStoryShowsItsTitleBylineImageAndHtml()
    {
        StartApp.launch(2);
        Activity media = NewMediaRecyclerActivityTest.openFeature(ConfigFeatureTypeCode.MEDIA_NEWS);
        TabsAdapter tabs = (TabsAdapter) ((ViewPager) media.findViewById(R.id.viewPager)).getAdapter();
        // Tab index 1 holds the news list, and clicking its first card starts the story screen.
        RecyclerView news = (RecyclerView) tabs.getFragmentByIndex(1).getView().findViewById(R.id.recyclerView);
        news.getChildAt(0).performClick();

        // Waits up to 2000 ms for the media screen to start the story.
        Activity story = StartApp.start(StartApp.waitForStartedActivity(media, 2000));
        StartApp.settle(1000);

        assertTrue(story instanceof MediaContentViewActivity);
        // The story's first text is its title, and the byline appears among the other texts.
        List<String> texts = StartApp.texts(story.findViewById(R.id.mainContent));
        assertEquals("Jazz ready for Nuggets rematch", texts.get(0));
        assertTrue(texts.contains("By Jazz Media"));
        assertEquals(View.VISIBLE, story.findViewById(R.id.mediaImage).getVisibility());
        // The story HTML goes through loadDataWithBaseURL, and its base URL ends in the service's
        // /web/ path.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) story.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Marcus Hale leads the team"));
        assertTrue(page.baseUrl.endsWith("/web/"));
    }

    @Test
    public void withoutContentItShowsTheGenericError()
    {
        StartApp.launch(2);
        // An empty intent carries no content extra, which leads to the error toast.
        Robolectric.buildActivity(MediaContentViewActivity.class, new Intent()).setup();

        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
