/*
 * Feeds a view pager with fragment pages kept in two parallel lists. mFragments holds one
 * descriptor per page and sets the page count, while mReferences holds the fragment instance
 * getItem last returned for each position. addPage and removePage edit both lists at the same
 * index, then call notifyDataSetChanged, which also refreshes an optional tab strip. getItem takes
 * the fragment cached in mReferences if there is one. It switches to the descriptor's fragment, or
 * to a new one built from the stored class and arguments, when no fragment is cached or the cached
 * one is already added.
 */
package elreno.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import java.util.ArrayList;

public class TabsAdapter extends FragmentStatePagerAdapter {
    /**
     * May be shorter than mFragments; positions getItem has not reached yet are absent or null.
     */
    private ArrayList<Fragment> mReferences = new ArrayList<Fragment>();
    private FragmentActivity mContext;
    /**
     * One descriptor per page in pager order; its size is the page count.
     */
    protected ArrayList<FragmentWithArgs> mFragments = new ArrayList<FragmentWithArgs>();
    private PagerSlidingTabStrip mTabStrip;

    /**
     * tabStrip may be null, in which case only the pager is notified of changes.
     */
    public TabsAdapter(FragmentManager fm, FragmentActivity activity, PagerSlidingTabStrip tabStrip) {
        super(fm);
        this.mContext = activity;
        this.mTabStrip = tabStrip;
    }

    /**
     * Uses the fragment's child fragment manager, so the pages are nested inside that fragment.
     */
    public TabsAdapter(Fragment frag) {
        this(frag, null);
    }

    public TabsAdapter(Fragment frag, PagerSlidingTabStrip tabStrip) {
        this(frag.getChildFragmentManager(), frag.getActivity(), tabStrip);
    }

    public TabsAdapter(FragmentActivity activity, PagerSlidingTabStrip tabStrip) {
        this(activity.getSupportFragmentManager(), activity, tabStrip);
    }

    public void addPage(Fragment fragment) {
        // Appends a page with an empty name, resource id 0 and an empty asset id.
        addPage("", fragment);
    }

    public void addPage(String name, Fragment fragment) {
        addPage(name, 0, "", fragment);
    }

    public void addPage(String name, int resId, String asset_id, Fragment fragment) {
        addPage(name, resId, asset_id, fragment, -1);
    }

    public void addPage(String name, int resId, String asset_id, Fragment fragment, int index) {
        // Appending leaves mReferences alone; inserting within its reach adds a null placeholder
        // there so later positions stay aligned. The index must not exceed mFragments' size, or
        // add throws IndexOutOfBoundsException.
        if (index < 0) {
            index = mFragments.size();
        } else if (index <= mReferences.size()) {
            mReferences.add(index, null);
        }

        mFragments.add(index, new FragmentWithArgs(name, resId, asset_id, fragment));
        notifyDataSetChanged();
    }

    public void removePage(int index) {
        // Both lists lose the same position, where present, to stay aligned.
        if (index < mReferences.size()) {
            mReferences.remove(index);
        }
        mFragments.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        FragmentWithArgs frag = mFragments.get(position);

        // A null or empty name gives an empty title.
        if (!TextUtils.isEmpty(frag.name)) {
            return frag.name;
        }

        return "";
    }

    @Override
    public Fragment getItem(int position) {
        try {
            Fragment frag = getFragmentByIndex(position);
            if (frag == null || frag.isAdded()) {
                FragmentWithArgs fragObj = mFragments.get(position);
                frag = fragObj.fragment;

                if (frag == null) {
                    frag = createFragment(fragObj);
                }

                // Pads with nulls so set can reach position: with size 1 and position 3, three
                // nulls bring the size to 4, then index 3 is set.
                while (position >= mReferences.size()) {
                    mReferences.add(null);
                }

                mReferences.set(position, frag);
            }

            return frag;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Fragment createFragment(FragmentWithArgs fragObj) {
        // Fragment.instantiate creates the fragment by reflection from its class name, and then it
        // gets the arguments captured when the page was added.
        Fragment frag = Fragment.instantiate(getContext(), fragObj.className.toString());
        frag.setArguments(fragObj.args);

        return frag;
    }

    public FragmentActivity getContext() {
        return mContext;
    }

    public Fragment getFragmentByIndex(int index) {
        Fragment frag = null;

        // An out-of-range index, including a negative one, yields null instead of throwing;
        // getItem relies on this for positions not yet cached.
        try {
            frag = mReferences.get(index);
        } catch (IndexOutOfBoundsException e) {
        }

        return frag;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (mTabStrip != null) {
            mTabStrip.notifyDataSetChanged();
            // requestLayout is posted so it runs on a later pass of the strip's message queue,
            // after the strip has handled the change.
            mTabStrip.post(new Runnable() {

                @Override
                public void run() {
                    mTabStrip.requestLayout();
                }

            });
        }
    }

    /**
     * Records one page: its title, resource id, asset id and fragment, plus the fragment's class
     * and arguments for building a new instance.
     */
    protected static class FragmentWithArgs {
        String name;
        int resId;
        String assetId;
        Fragment fragment;

        private Bundle args;
        private Class<? extends Fragment> className;

        public FragmentWithArgs(String name, int resId, String assetId, Fragment fragment) {
            this.name = name;
            this.resId = resId;
            this.assetId = assetId;
            this.fragment = fragment;
            // fragment must be non-null here, because getArguments and getClass are called on it.
            this.args = fragment.getArguments();
            this.className = fragment.getClass();
        }
    }
}
