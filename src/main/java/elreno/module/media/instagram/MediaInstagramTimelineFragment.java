/*
 * Shows an organization's Instagram media timeline in a pull-to-refresh list. On creation it
 * builds an empty adapter, wires scroll and recycler listeners, and posts a first refresh. A pull
 * asks for items newer than the first item (sinceId), and scrolling to the end asks for items
 * older than the last real item (maxId). Both results go through setInstagramMedias, which drops a
 * repeated edge item and then prepends or appends. Video rows moved to the scrap heap are held by
 * weak reference and stopped once their position leaves the visible range.
 */
package elreno.module.media.instagram;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melrera.elreno.fan360.instagram.InstagramMedia;
import com.melrera.elreno.fan360.instagram.InstagramMediaTimeline;
import com.melrera.elreno.module.media.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elreno.ElrenoProxy;
import elreno.module.BaseModuleFragment;
import elreno.module.media.MediaServiceManager;
import elreno.module.media.instagram.views.InstagramVideoRowView;
import elreno.module.media.service.InstagramService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.view.OnLoadingScrollListener;

public class MediaInstagramTimelineFragment extends BaseModuleFragment
        implements SwipeRefreshLayout.OnRefreshListener, OnLoadingScrollListener.ScrollingStateDelegate, AbsListView.RecyclerListener {

    /**
     * Caps the total number of items. Paging stops once the list holds this many, because the
     * adapter then shows no loading row. For example, 200 media mean no more loads.
     */
    private static final int INSTAGRAM_MEDIA_MAX_COUNT = 200;

    /**
     * Batch size requested by both the refresh and the load-more request.
     */
    private static final int FETCH_INSTAGRAM_MEDIA_COUNT = 15;

    private SwipeRefreshLayout mPullToRefreshList;

    private ListView timelineList;

    private InstagramSplitViewAdapter mAdapter;

    /** Used to keep track of recycled views so we can stop video playback. **/
    private List<WeakReference<View>> mRecycledViews = new CopyOnWriteArrayList<>();

    /**
     * Visible range in list positions, headers included, updated on every scroll. For example,
     * first 3 with 4 visible rows gives a last of 3 + 4 - 1 = 6.
     */
    private int mFirstVisibleItem;
    private int mLastVisibleItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout supplies both the refresh container and the list inside it.
        View view = inflater.inflate(R.layout.pull_to_refresh_container, container, false);
        mPullToRefreshList = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefreshContainer);
        mPullToRefreshList.setColorSchemeResources(R.color.call_to_action_color);
        timelineList = (ListView) view.findViewById(R.id.pullToRefreshList);
        // Must run after the fields above are assigned, since it uses both views.
        afterViews();
        return view;
    }

    private void afterViews() {
        Resources res = getResources();

        // Starts with resource id 0 and an empty list; items arrive only through
        // setInstagramMedias.
        mAdapter = new InstagramSplitViewAdapter(getActivity(), 0, new ArrayList<InstagramMedia>(), INSTAGRAM_MEDIA_MAX_COUNT);
        mPullToRefreshList.setOnRefreshListener(this);

        // The progress indicator stays up until the first call to setInstagramMedias hides it.
        showProgress();

        timelineList.setAdapter(mAdapter);
        timelineList.setDivider(res.getDrawable(R.drawable.transperent_drawable));
        timelineList.setDividerHeight(res.getDimensionPixelSize(R.dimen.media_social_list_vertical_spacing));
        timelineList.setSelector(new ColorDrawable(res.getColor(android.R.color.transparent)));
        // Passing this as the delegate routes scrolling-state changes to onScrolling; the override
        // adds video stopping and paging on top.
        timelineList.setOnScrollListener(new OnLoadingScrollListener(this, false) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Keeps the base listener's own scroll handling, which drives onScrolling.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                mFirstVisibleItem = firstVisibleItem;
                mLastVisibleItem = firstVisibleItem + visibleItemCount - 1;

                // The list is a CopyOnWriteArrayList, so removing entries inside this loop is
                // allowed; the loop walks a snapshot.
                for (WeakReference<View> reference : mRecycledViews) {
                    if (reference.get() != null) {
                        View referenceView = reference.get();
                        if (referenceView instanceof InstagramVideoRowView) {
                            // A row's stored position is an adapter position; adding the header
                            // count turns it into a list position comparable to firstVisibleItem.
                            // For example, position 5 with one header gives 6.
                            int key = ((InstagramVideoRowView) referenceView).getPosition()
                                    + timelineList.getHeaderViewsCount();
                            // A tracked row outside the visible range is stopped if playing and
                            // dropped. Rows still in range stay tracked for later scrolls.
                            if (key < mFirstVisibleItem || key > mLastVisibleItem) {
                                if (((InstagramVideoRowView) referenceView).isPlaying()) {
                                    ((InstagramVideoRowView) referenceView).stopPlayback();
                                }
                                mRecycledViews.remove(reference);
                            }
                        }
                    } else {
                        // Entries whose view has been garbage collected are dropped.
                        mRecycledViews.remove(reference);
                    }
                }

                //Is Last.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    // Only while the last row is the loading row (id Long.MIN_VALUE), that is
                    // below the cap, is more loaded.
                    if (mAdapter.getCount() == 0 || mAdapter.getItemId(mAdapter.getCount() - 1) == Long.MIN_VALUE) {
                        // loadMoreTweets has its own guard against overlapping requests, so
                        // repeated end-of-list scroll events are harmless.
                        loadMoreTweets();
                    }
                }
            }
        });

        // Feeds onMovedToScrapHeap, which fills mRecycledViews.
        timelineList.setRecyclerListener(this);

        // Deferred to a later message on this thread's looper, after onCreateView returns. The
        // spinner is turned on by hand because calling onRefresh directly does not show it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshList.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Merges a fetched batch into the adapter. An empty batch changes nothing. An item matching the
     * current edge item is a duplicate and is dropped. If it is the only item, nothing changes.
     */
    public void setInstagramMedias(List<InstagramMedia> medias, boolean isRefresh) {
        // Hidden even for an empty batch, so the first response always clears the progress
        // indicator.
        hideProgress();

        if (medias.isEmpty()) {
            return;
        }
        // The first fill takes the whole batch, whether it came from a refresh or a load-more.
        if (mAdapter.getCount() == 0) {
            mAdapter.addAll(medias);
        } else if (isRefresh) {
            // Refresh dedupe: with the list [X, Y] and batch [A, B, X], the trailing X is dropped
            // and [A, B] is inserted. A batch of only [X] returns with no change and no notify.
            InstagramMedia newLastItem = medias.get(medias.size() - 1);
            InstagramMedia curFirstItem = mAdapter.getItem(0);

            if (newLastItem.id.compareTo(curFirstItem.id) == 0) {
                if(medias.size() == 1) {
                    return;
                }
                medias = medias.subList(0, medias.size() - 1);
            }

            // Items are inserted at index 0 from last to first, so a batch [A, B, C] ends up as
            // A, B, C above the old first item.
            for (int i = medias.size() - 1; i >= 0; i--) {
                mAdapter.insert(medias.get(i), 0);
            }
        } else {
            InstagramMedia newFirstItem = medias.get(0);
            // With 15 media plus the loading row, the count is 16, so index 14 is the last real
            // item.
            InstagramMedia curLastItem = mAdapter.getItem(mAdapter.getCount() - 2); // minus the loading view

            // Load-more dedupe: with the last item Z and batch [Z, P, Q], only [P, Q] is appended.
            if (newFirstItem.id.compareTo(curLastItem.id) == 0) {
                if(medias.size() == 1) {
                    return;
                }
                medias = medias.subList(1, medias.size());
            }
            mAdapter.addAll(medias);
        }

        // Runs once after all inserts or appends of this batch.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A hidden fragment tells the adapter to pause videos; the redraw lets rows pick up the new
     * flag.
     */
    public void setFragmentVisible(boolean visible) {
        mAdapter.setPauseVideoOnVisibilityChanged(!visible);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrolling(boolean isScrolling) {
        // The adapter is created in afterViews, so calls before that are ignored.
        if (mAdapter != null) {
            mAdapter.isScrolling = isScrolling;
            if (!isScrolling) {
                // Once scrolling stops, the list is redrawn so rows can be bound again under the
                // new scrolling state.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {

        // With an empty list sinceId stays null, so the request asks for the latest page with no
        // lower bound.
        String sinceId = null;
        if (mAdapter.getCount() > 0) {
            InstagramMedia media = mAdapter.getItem(0);
            sinceId = media.id;
        }

        InstagramService service = MediaServiceManager.getDefault().getInstagramService();

        String orgId = ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId();

        // No request is sent without an organization id.
        if (!TextUtils.isEmpty(orgId)) {
            service.getMediaTimelineForOrgId(orgId,
                    FETCH_INSTAGRAM_MEDIA_COUNT,
                    null,
                    null,
                    null,
                    sinceId,
                    new ServiceCallback<InstagramMediaTimeline>() {
                        @Override
                        public void onSuccess(InstagramMediaTimeline result) {
                            // The fragment may have changed state while the request ran, so
                            // results are applied only while isValid holds.
                            if (isValid()) {
                                setInstagramMedias(result.data, true);
                            }
                        }

                        @Override
                        public boolean handleAnyError(TaskError error) {
                            showStatusError(R.string.status_msg_generic_error);
                            // Returning true marks the error as handled after the generic message
                            // is shown.
                            return true;
                        }

                        @Override
                        protected void onComplete() {
                            // Turns off the spinner that a pull or the first posted refresh turned
                            // on.
                            if (isValid() && (mPullToRefreshList != null) && mPullToRefreshList.isRefreshing()) {
                                mPullToRefreshList.setRefreshing(false);
                            }
                        }
                    });
        }
    }

    /**
     * Set before a load-more request and cleared in its onComplete, so a second end-of-list scroll
     * cannot start an overlapping request.
     */
    private boolean mIsLoadingMore = false;

    private void loadMoreTweets() {
        if (!mIsLoadingMore) {
            // With no items there is nothing to page from, so only the spinner is shown and no
            // request is made.
            if (mAdapter.getCount() == 0) {
                mPullToRefreshList.setRefreshing(true);
            } else {
                mIsLoadingMore = true;

                // count - 2 skips the trailing loading row. Its id becomes maxId, so the next
                // batch starts at or before that item, and the load-more dedupe handles the
                // overlap.
                InstagramMedia media = mAdapter.getItem(mAdapter.getCount() - 2);
                String maxId = media.id;

                InstagramService service = MediaServiceManager.getDefault().getInstagramService();
                service.getMediaTimelineForOrgId(ElrenoProxy.getInstance().getConfigurationManager().getOrganizationId(),
                        FETCH_INSTAGRAM_MEDIA_COUNT,
                        null,
                        null,
                        maxId,
                        null,
                        new ServiceCallback<InstagramMediaTimeline>() {
                            @Override
                            public void onSuccess(InstagramMediaTimeline result) {
                                if (isValid()) {
                                    setInstagramMedias(result.data, false);
                                }
                            }

                            @Override
                            public boolean handleAnyError(TaskError error) {
                                showStatusError(R.string.status_msg_generic_error);
                                return true;
                            }

                            @Override
                            protected void onComplete() {
                                // Cleared here so the next end-of-list scroll can load again.
                                mIsLoadingMore = false;
                            }
                        });
            }
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view instanceof InstagramVideoRowView) {
            // Only video rows are tracked. The weak reference keeps the list from holding views
            // alive.
            mRecycledViews.add(new WeakReference<View>(view));
        }
    }

    public void pauseVideos() {
        if (mPullToRefreshList != null && timelineList != null) {

            // Covers only the rows currently attached to the list. Scrapped rows are handled by
            // the scroll loop.
            for (int i = 0; i < timelineList.getChildCount(); i++) {
                View view = timelineList.getChildAt(i);
                if (view instanceof InstagramVideoRowView) {
                    ((InstagramVideoRowView) view).pause();
                }
            }
        }
    }
}
