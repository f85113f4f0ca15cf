/*
 * Pages through a list of events, one EventPreviewDetailFragment per page, and can move the pager
 * to an event chosen by id. setEvents stores the list and rebuilds the adapter. setSelectedEventId
 * either moves the pager at once or, when no adapter exists yet, keeps the id so that
 * setAdapterWithEvents applies it afterwards. Because of this, the two public calls work in either
 * order once the view exists. Each page change invalidates the host's options menu so the detail
 * pages rebuild their share and calendar items.
 */
package elreno.module.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.events.Event;

import java.util.ArrayList;
import java.util.List;

import elreno.module.BaseModuleFragment;
import elreno.util.JacksonUtil;

public class EventPreviewHomeFragment extends BaseModuleFragment {
    private ViewPager mEventPreviewViewPager;
    /**
     * The same list instance is handed to the adapter; setSelectedEventId searches it to turn an
     * id into a page index.
     */
    private List<Event> mEvents = new ArrayList<>();
    /**
     * Pending selection, set only when the pager or adapter is not ready or the id is empty; it is
     * not cleared after use.
     */
    private String mSelectedEventId;
    private EventPreviewPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_preview_home_fragment, container, false);
        mEventPreviewViewPager = (ViewPager) view.findViewById(R.id.eventPreviewViewPager);
        // Progress stays visible until setEvents has built an adapter.
        showProgress();

        return view;
    }

    public void setEvents(List<Event> events) {
        mEvents = events;

        setAdapterWithEvents(events);
    }

    public void setSelectedEventId(String eventId) {
        // An empty id also takes the storing branch, which replaces any pending selection with
        // nothing.
        if (mEventPreviewViewPager == null || mAdapter == null || TextUtils.isEmpty(eventId)) {
            mSelectedEventId = eventId;
        } else {
            // select the correct position in the view pager
            int count = mEvents == null ? 0 : mEvents.size();
            for (int index = 0; index < count; index++) {
                // For ids a, b, c and eventId b the match is at index 1, so page 1 is shown; with
                // no match the page stays put and the id is not stored.
                if (mEvents.get(index).id.compareTo(eventId) == 0) {
                    mEventPreviewViewPager.setCurrentItem(index);
                    break;
                }
            }
        }
    }

    private void setAdapterWithEvents(List<Event> events) {
        // A fresh adapter is built on each call, and the child fragment manager ties the detail
        // pages to this fragment.
        mAdapter = new EventPreviewPagerAdapter(getChildFragmentManager(), events);
        mEventPreviewViewPager.setAdapter(mAdapter);
        // Keeps two pages on each side of the current one alive.
        mEventPreviewViewPager.setOffscreenPageLimit(2);
        // Replaces any listener set by an earlier setEvents call, so only one is active.
        mEventPreviewViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // invalidate the options on the host activity to update the share and calendar menu selection. Differs on each child fragment.
                if (isValid()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        });

        // apply a selection that was requested before the adapter existed
        if (!TextUtils.isEmpty(mSelectedEventId)) {
            // With the adapter and pager now set, this call scans rather than storing the id
            // again.
            setSelectedEventId(mSelectedEventId);
        }

        hideProgress();
    }

    private static class EventPreviewPagerAdapter extends FragmentStatePagerAdapter {
        private List<Event> mEvents;

        public EventPreviewPagerAdapter(FragmentManager fm, List<Event> events) {
            super(fm);

            mEvents = events;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return mEvents == null ? 0 : mEvents.size();
        }

        @Override
        public Fragment getItem(int position) {
            try {
                Event event = mEvents.get(position);

                Bundle args = new Bundle();
                // Each page gets its event as JSON in its arguments, which
                // EventPreviewDetailFragment parses back.
                args.putString(EventPreviewDetailFragment.EVENT_JSON, JacksonUtil.toJson(event));

                Fragment fragment = new EventPreviewDetailFragment();
                fragment.setArguments(args);

                return fragment;
            } catch (Exception e) {
                // A serialization failure becomes an unchecked exception, since getItem cannot
                // declare checked ones.
                throw new IllegalStateException(e);
            }
        }
    }
}
