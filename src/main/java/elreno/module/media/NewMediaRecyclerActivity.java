/*
 * Builds a tabbed media screen whose tabs follow the drawer menu configuration. onCreate finds the
 * views. onPostCreate wires the pager and tab strip, reads the feature type from the launching
 * intent, and collects the menu feature's DEFAULT_VIEW config values. It turns the values NEWS,
 * PHOTOS and VIDEOS into flags. A headlines tab is always added first, then videos, photos and
 * news tabs in that fixed order when enabled.
 */
package elreno.module.media;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melrera.elreno.fan360.config.ConfigValue;
import com.melrera.elreno.fan360.enums.ConfigFeatureTypeCode;
import com.melrera.elreno.fan360.enums.ConfigValueTypeCode;
import com.melrera.elreno.fan360.menu.MenuFeature;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.manager.ModuleManager;
import elreno.module.ModuleActivity;
import elreno.module.media.news.MediaGalleriesTabFragment;
import elreno.module.media.news.MediaHeadlinesTabFragment;
import elreno.module.media.news.MediaStoriesTabFragment;
import elreno.module.media.news.MediaVideosTabFragment;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public class NewMediaRecyclerActivity extends ModuleActivity
{


    /**
     * Config values are matched exactly and case-sensitively with equals, so "news" would enable
     * nothing.
     */
    private static final String VIDEOS_TAB_KEY = "VIDEOS";
    private static final String PHOTOS_TAB_KEY = "PHOTOS";
    private static final String NEWS_TAB_KEY = "NEWS";
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
    }

    @Override
    public int getContentResourceID()
    {
        return R.layout.media_tabs_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);


        TabsAdapter mAdapter = new TabsAdapter(this, mTabStrip);
        mViewPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.call_to_action_highlight));
        // Keeps up to three pages on each side of the current one alive. With at most four tabs,
        // no page is torn down while swiping.
        mViewPager.setOffscreenPageLimit(3);
        boolean useNews = false,
        useVideos = false,
        usePhotos = false;

        // With no feature type in the intent there is no configuration to consult, so every tab is
        // turned on.
        ConfigFeatureTypeCode type = ModuleManager.getTypeFromIntent(getIntent());
        if (type != null)
        {
            MenuFeature item = ElrenoProxy.getInstance().getModuleManager().getDrawerMenuItemForType(type);

            List<ConfigValue> enabledKeys = new ArrayList<ConfigValue>();
            if (item != null && item.configValues != null)
            {
                for (ConfigValue configValue : item.configValues)
                {
                    // Only entries keyed DEFAULT_VIEW count. Entries with a null key or null key
                    // code are skipped.
                    if (configValue.configKey != null && configValue.configKey.key != null &&
                    configValue.configKey.key == ConfigValueTypeCode.DEFAULT_VIEW)
                    {
                        enabledKeys.add(configValue);
                    }
                }
            }

            // Values matching none of the three keys are ignored, and duplicates just set the same
            // flag again. If no menu item is found or it has no DEFAULT_VIEW values, all flags
            // stay false.
            for (ConfigValue key : enabledKeys)
            {
                if (key.configValue != null)
                {

                    if (key.configValue.equals(NEWS_TAB_KEY))
                    {
                        useNews = true;
                    }
                    else if (key.configValue.equals(PHOTOS_TAB_KEY))
                    {
                        usePhotos = true;
                    }
                    else if (key.configValue.equals(VIDEOS_TAB_KEY))
                    {
                        useVideos = true;
                    }
                }
            }
        }
        else
        {
            useNews = usePhotos = useVideos = true;
        }

        mAdapter.addPage(getString(R.string.media_tab_all), new MediaHeadlinesTabFragment());

        if (useVideos)
        {
            mAdapter.addPage(getString(R.string.media_tab_videos), new MediaVideosTabFragment());
        }

        if (usePhotos)
        {
            mAdapter.addPage(getString(R.string.media_tab_photos), new MediaGalleriesTabFragment());
        }

        if (useNews)
        {
            mAdapter.addPage(getString(R.string.media_tab_news), new MediaStoriesTabFragment());
        }

        // When only the headlines tab exists the strip is hidden, since there is nothing to switch
        // to. For example, values VIDEOS and NEWS give tabs All, Videos and News with the strip
        // shown.
        if (!useNews && !usePhotos && !useVideos)
        {
            mTabStrip.setVisibility(View.GONE);
        }
    }
}
