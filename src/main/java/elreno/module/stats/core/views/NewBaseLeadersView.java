/*
 * Shows a titled, horizontally paged strip of leader cards, three per screen. update sorts the
 * given list with the subclass comparator, pads it to three entries and passes it to setLeaders.
 * setLeaders rebinds the pager only when the content differs by the subclass equality test. The
 * inner adapter builds one leader view per entry by reflection and reports every item as changed,
 * so each data or listener change recreates all pages. A gesture detector keeps the parent from
 * intercepting mostly horizontal drags.
 */
package elreno.module.stats.core.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.fan360.Leader;
import com.melrera.fan360.StatType;
import com.melrera.elreno.module.stats.core.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class NewBaseLeadersView<T extends Leader, S extends NewBaseLeaderView<T>> extends LinearLayout {
    protected static final float NUM_ON_SCREEN = 3f;
    private String mEventId;
    private NewLeadersAdapter mAdapter;
    private List<T> mLeaders;
    private TextView mStatsTitle;
    private ViewPager mStatsPager;
    private boolean mPregameForced;
    private OnClickListener mItemClickListener;
    private GestureDetector mGestureDetector;
    public NewBaseLeadersView(Context context) {
        this(context, null);
    }

    public NewBaseLeadersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewBaseLeadersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.stats_core_leaders_view, this);
        mStatsPager = (ViewPager) findViewById(R.id.statViewPager);
        mStatsTitle = (TextView) findViewById(R.id.statTitle);

        mGestureDetector = new GestureDetector(context, new YScrollDetector());

        mStatsPager.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the pager holds more than three page views and the detector sees
                // a drag more horizontal than vertical. Returning false still lets the pager
                // handle every event.
                if (mStatsPager.getChildCount() > 3 && mGestureDetector.onTouchEvent(event)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    /**
     * Null or empty input is ignored and the current leaders stay. A list matching the current one
     * element by element is skipped too. The first accepted list creates the adapter; later ones
     * replace its contents and reattach the adapter if clear() detached it.
     */
    private void setLeaders(List<T> result) {
        if (result != null && !result.isEmpty()) {
            if (mLeaders == null || mLeaders.isEmpty() || !equal(result, mLeaders)) {
                mLeaders = result;

                if (mAdapter == null) {
                    mAdapter = new NewLeadersAdapter(mLeaders);
                    if (mItemClickListener != null) {
                        mAdapter.setOnItemClickListener(mItemClickListener);
                    }
                    mStatsPager.setAdapter(mAdapter);
                } else {
                    mAdapter.setContents(mLeaders);
                    mAdapter.notifyDataSetChanged();
                    if (mStatsPager.getAdapter() == null) {
                        mStatsPager.setAdapter(mAdapter);
                    }
                }
            }
        }
    }
    /**
     * The type also becomes the view's tag, so code holding only the view can tell which stat it
     * shows.
     */
    public void setType(StatType type) {
        mStatsTitle.setText(getTypeString(type));
        setTag(type);
    }
    public void clear() {
        mStatsPager.setAdapter(null);
        setType(null);
    }
    /**
     * Order matters: the same leaders in other positions compare unequal, which is why update
     * sorts first.
     */
    private boolean equal(List<T> one, List<T> two) {
        if (one.size() != two.size()) {
            return false;
        }
        for (int i = 0; i < one.size(); i++) {
            if (!equal(one.get(i), two.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts and extends the caller's list in place, so it must be mutable. Short lists are padded
     * with default-constructed leaders to fill three slots: two leaders gain one blank, and an
     * empty list gains three. A failed instantiation prints its stack trace and leaves the list
     * shorter.
     */
    public void update(List<T> leaders) {
        Collections.sort(leaders, getLeadersComparator());
        if (leaders.size() < 3) {
            int diff = 3 - leaders.size();
            for (int i = 0; i < diff; i++) {
                try {
                    leaders.add(getLeadersClass().newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setLeaders(leaders);
    }

    /**
     * Stored so that an adapter created later receives it. An existing adapter is updated at once,
     * and its notify rebuilds the pages with the listener.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        mItemClickListener = listener;
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(listener);
        }
    }

    /**
     * Leader views are built reflectively and need a public constructor taking only a Context.
     * Padding likewise needs a public no-argument constructor on the leader class.
     */
    protected abstract Class<S> getLeaderViewClass();

    protected abstract Class<T> getLeadersClass();

    protected abstract Comparator<T> getLeadersComparator();

    protected abstract boolean equal(T one, T two);

    protected abstract String getTypeString(StatType type);

    public List<T> getLeaders() {
        return mLeaders;
    }

    public String getEventId() {
        return mEventId;
    }
    public boolean getPregameForced() {
        return mPregameForced;
    }
    protected class NewLeadersAdapter extends PagerAdapter {
        private List<T> mListContents;
        private OnClickListener mClickListener;
        protected NewLeadersAdapter(List<T> listContents) {
            setContents(listContents);
        }
        public int getCount() {
            return mListContents.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every item as gone makes notifyDataSetChanged destroy and recreate all
            // pages.
            return POSITION_NONE;
        }
        public Object instantiateItem(ViewGroup container, int position) {
            S view = null;
            try {
                view = getLeaderViewClass().getConstructor(Context.class).newInstance(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            T leader = mListContents.get(position);
            view.setLeader(leader);
            if (mClickListener != null) {
                view.setOnClickListener(mClickListener);
            }
            container.addView(view);
            return view;
        }
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        public void setContents(List<T> listContents) {
            mListContents = listContents;
        }
        @Override
        public float getPageWidth(int position) {
            return 1f/NUM_ON_SCREEN;
        }
        public void setOnItemClickListener(OnClickListener listener) {
            mClickListener = listener;
            notifyDataSetChanged();
        }
    }
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return (Math.abs(distanceY) < Math.abs(distanceX));
        }
    }
}
