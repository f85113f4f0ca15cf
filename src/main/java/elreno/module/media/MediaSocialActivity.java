/*
 * Hosts two swipeable tabs, a Twitter timeline and an Instagram timeline, in a ViewPager tied to a
 * sliding tab strip. onCreate looks up the views, and onPostCreate uses them to wire the adapter
 * and pages, so the lookups must come first. Selecting any tab other than Instagram pauses videos
 * playing in the Instagram fragment.
 */
package elreno.module.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.melrera.elreno.module.media.R;

import elreno.module.ModuleActivity;
import elreno.module.media.instagram.MediaInstagramTimelineFragment;
import elreno.module.media.twitter.MediaTwitterTimelineFragment;
import elreno.view.PagerSlidingTabStrip;
import elreno.view.TabsAdapter;

public class MediaSocialActivity extends ModuleActivity
{

    private PagerSlidingTabStrip tabStrip;

    private ViewPager viewPager;

    private TabsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
    }

    @Override
    public int getContentResourceID()
    {
        return R.layout.media_social_activity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // The adapter gets the tab strip, and the strip gets the pager only after the pager has
        // its adapter. Pages are added afterwards in a fixed order: Twitter is index 0 and
        // Instagram is index 1.
        mAdapter = new TabsAdapter(this, tabStrip);
        viewPager.setAdapter(mAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.call_to_action_highlight));

        mAdapter.addPage(getResources().getString(R.string.media_social_twitter), new MediaTwitterTimelineFragment());
        mAdapter.addPage(getResources().getString(R.string.media_social_instagram), new MediaInstagramTimelineFragment());

        // Only page selection matters here, so the scroll callbacks stay empty.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Leaving the Instagram tab pauses any videos playing there
                Fragment fragment = mAdapter.getFragmentByIndex(position);
                // Selecting the Instagram tab itself does nothing. Any other selection scans every
                // page and pauses each Instagram fragment it finds, so selecting index 0 pauses
                // page 1. A null fragment at the selected position skips the scan.
                if (fragment != null && !(fragment instanceof MediaInstagramTimelineFragment))
                {
                    for (int i = 0; i < mAdapter.getCount(); i++)
                    {
                        fragment = mAdapter.getFragmentByIndex(i);
                        if (fragment != null && fragment instanceof MediaInstagramTimelineFragment)
                        {
                            MediaInstagramTimelineFragment mediaInstagram = (MediaInstagramTimelineFragment) fragment;
                            mediaInstagram.pauseVideos();
                        }
                    }
                }

            }
        });
    }
}
