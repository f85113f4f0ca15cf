/*
 * Checks the media news screen: which tabs a drawer feature gets, what each tab's list holds,
 * which content-service pages it asks for, and how paging and refresh change the list.
 * openFeature, also used by MediaUtilTest, opens a feature through the gatekeeper activity that
 * the side navigation intent names, starts whatever that gatekeeper launches, then settles.
 * tabList pulls a tab's RecyclerView out of the TabsAdapter by index, so the fragment's view must
 * exist first. Each test boots the app with StartApp.launch(2) before opening anything.
 */
package elreno.module.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.module.media.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import elreno.StartApp;
import elreno.manager.ModuleManager;
import elreno.module.media.news.BaseMediaRecyclerTabFragment;
import elreno.view.TabsAdapter;
import stub.service.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewMediaRecyclerActivityTest
{
    /** Opens a drawer feature the way the drawer does: through the gatekeeper, after the app's start. */
    static Activity openFeature(ConfigFeatureTypeCode type)
    {
        // The side-nav intent opens a gatekeeper; the feature is whichever activity it starts
        // within 5000 ms.
        Activity gatekeeper = StartApp.start(ModuleManager.getIntentForSideNavType(type));
        Activity feature = StartApp.start(StartApp.waitForStartedActivity(gatekeeper, 5000));
        // Gives the tab fragments time to load their first page before callers read the lists.
        StartApp.settle(2000);
        return feature;
    }

    private static RecyclerView tabList(Activity media, int tab)
    {
        TabsAdapter adapter = (TabsAdapter) ((ViewPager) media.findViewById(R.id.viewPager)).getAdapter();
        // getView() is null until the tab's fragment has made its view, so this needs the activity
        // settled first.
        return (RecyclerView) adapter.getFragmentByIndex(tab).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void newsShowsAllAndNewsTabsFilledFromTheContentService()
    {
        StartApp.launch(2);
        Activity media = openFeature(ConfigFeatureTypeCode.MEDIA_NEWS);

        List<String> texts = StartApp.texts(media.findViewById(R.id.tabStrip));
        // The strip's texts are the tab labels, in order.
        assertEquals(Arrays.asList("All", "News"), texts);
        List<String> all = StartApp.texts(tabList(media, 0));
        // get(0) ties the test to list order: the first text must be this headline, not just
        // present somewhere.
        assertEquals("Jazz ready for Nuggets rematch", all.get(0));
        assertTrue(all.contains("Top 5 plays of the week"));
        assertTrue(StartApp.texts(tabList(media, 1)).contains("Okafor named defensive player of the week"));
        List<String> requests = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests();
        // Each tab asks its own path, full for All and stories for News, both from start 0 with a
        // page size of 15.
        assertTrue(requests.contains("GET /content/brand/jazz/content/full?start=0&limit=15"));
        assertTrue(requests.contains("GET /content/brand/jazz/content/stories?start=0&limit=15"));
    }

    @Test
    public void theDrawerItemsDefaultViewPicksTheTabs()
    {
        StartApp.launch(2);

        Activity photos = openFeature(ConfigFeatureTypeCode.MEDIA_PHOTOS);
        assertEquals(Arrays.asList("All", "Photos"), StartApp.texts(photos.findViewById(R.id.tabStrip)));
        // Index 1 is the Photos tab.
        assertTrue(StartApp.texts(tabList(photos, 1)).contains("Shootaround"));

        // Headlines has no DEFAULT_VIEW: only "All", and no strip.
        Activity headlines = openFeature(ConfigFeatureTypeCode.MEDIA_HEADLINES);
        assertEquals(View.GONE, headlines.findViewById(R.id.tabStrip).getVisibility());
        // The pager then holds a single page.
        assertEquals(1, ((ViewPager) headlines.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRefreshReloadsTheFirst()
    {
        StartApp.launch(2);
        Activity media = openFeature(ConfigFeatureTypeCode.MEDIA_NEWS);
        RecyclerView all = tabList(media, 0);
        // A full first page of 15 and the loading row.
        assertEquals(16, all.getAdapter().getItemCount());

        // Scrolling far past the end brings the loading row into view, which asks for the next
        // page.
        all.scrollBy(0, 100000);
        StartApp.settle(2000);
        List<String> requests = WebServiceStandIn.start(Integer.getInteger("standin.port", 8089)).requests();
        // The next page starts at 15, the size of the first.
        assertTrue(requests.contains("GET /content/brand/jazz/content/full?start=15&limit=15"));
        // The short second page (18 items in all) ends the list: no loading row.
        assertEquals(18, all.getAdapter().getItemCount());

        // 18 is 15 first-page items plus 3 from the second page.
        TabsAdapter adapter = (TabsAdapter) ((ViewPager) media.findViewById(R.id.viewPager)).getAdapter();
        ((BaseMediaRecyclerTabFragment) adapter.getFragmentByIndex(0)).onRefresh();
        StartApp.settle(2000);
        // Back to 16 from 18: refresh replaces the list with the first page and its loading row
        // rather than adding to it.
        assertEquals(16, all.getAdapter().getItemCount());
    }
}
