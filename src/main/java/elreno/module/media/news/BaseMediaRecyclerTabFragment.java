/*
 * Shows a paged, pull-to-refresh list of media items. Each subclass supplies the data source
 * through loadMedia and the empty-state icon through getNoDataImageResource. Once the activity
 * exists, the first PAGE_SIZE items are requested at offset 0. Scrolling near the end calls
 * loadNextPage, and mLoading keeps a second request from starting until a callback clears it. A
 * page shorter than PAGE_SIZE, an empty page or a file-not-found error marks the adapter as at its
 * end, which stops further paging. onRefresh reloads the first page and replaces the adapter.
 */
package elreno.module.media.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.fan360.MediaFull;
import com.melrera.elreno.module.media.R;

import java.util.List;

import elreno.module.BaseModuleFragment;
import elreno.module.media.view.MediaRecyclerAdapter;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;

public abstract class BaseMediaRecyclerTabFragment extends BaseModuleFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MediaRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView mNoDataView;

    private int mViewBuffer = 3; // the number of items from the end of the currently loaded list to make a request for more data
    private static final int PAGE_SIZE = 15; // the number of items to load

    /**
     * This snapshot of layout state is refreshed on each vertical scroll and read only by the
     * paging check below.
     */
    private int mTotlaItemCount, mFirstVisibleItem, mVisibleItemCount;
    private boolean mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_media_recycler, container, false);

        mNoDataView = (TextView) view.findViewById(R.id.noDataView);
        mNoDataView.setCompoundDrawablesWithIntrinsicBounds(0, getNoDataImageResource(), 0, 0);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.call_to_action_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(inflater.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only vertical movement triggers the paging check.
                if (dy != 0) {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotlaItemCount = mLayoutManager.getItemCount();
                    mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // Example: with 30 items, the first visible at position 24 and 3 visible, 30 -
                    // 3 = 27 is not greater than 24 + 3 = 27, so the next page is requested. With
                    // the first visible at 20, 27 > 23 and nothing happens.
                    if (!mLoading && !mAdapter.hasReachedEnd() && (mTotlaItemCount - mViewBuffer) <= (mFirstVisibleItem + mVisibleItemCount)) {
                        Log.v("Elreno", "decided to load page... loading is " + mLoading + " and reached end is " + mAdapter.hasReachedEnd() +
                                " and items is " + mTotlaItemCount + " and first visible is " + mFirstVisibleItem + " and num visible is " + mVisibleItemCount);
                        loadNextPage();
                        // Set after the request starts. Every callback in loadNextPage sets it
                        // back to false, which turns paging back on.
                        mLoading = true;
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("Elreno", "Recycler tab onacivitycreate");

        showProgress();
        ServiceCallback<List<MediaFull>> callback = new ServiceCallback<List<MediaFull>>() {
            @Override
            public void onSuccess(List<MediaFull> result) {
                Log.v("Elreno", "success from oncreate load media");
                hideProgress();
                // An empty first page shows the no-data view, and no adapter is created.
                if (result.isEmpty()) {
                    showNoDataView();
                } else {
                    mAdapter = new MediaRecyclerAdapter(result);
                    mRecyclerView.setAdapter(mAdapter);
                    // A first page shorter than PAGE_SIZE (for example 9 of 15) means the source
                    // has nothing more, so paging is switched off at once.
                    if (result.size() < PAGE_SIZE) {
                        mAdapter.setReachedEnd();
                    }
                }
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                Log.v("Elreno", "error from oncreate loda media");
                return super.handleAnyError(error);
            }
        };

        Log.v("Elreno", "calling loadmedia with callback " + callback);
        loadMedia(callback, 0, PAGE_SIZE);
    }

    /**
     * Subclasses request up to limit items starting at offset and pass them, as MediaFull, to
     * callback.onSuccess. The callback also carries the error handlers defined in this class.
     */
    abstract void loadMedia(ServiceCallback<List<MediaFull>> callback, int offset, int limit);

    abstract int getNoDataImageResource();

    TextView getNoDataView() {
        return mNoDataView;
    }

    /**
     * Lets several tabs share one pool of recycled item views. Call it only after onCreateView,
     * since mRecyclerView is assigned there.
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool viewPool) {
        mRecyclerView.setRecycledViewPool(viewPool);
    }

    private void showNoDataView() {
        mRecyclerView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
    }

    private void loadNextPage() {
        Log.v("Elreno", "called loadNextPage in " + this);
        ServiceCallback<List<MediaFull>> callback = new ServiceCallback<List<MediaFull>>() {
            @Override
            public void onSuccess(List<MediaFull> result) {
                mLoading = false;
                // An empty page ends paging without touching the list.
                if (result.isEmpty()) {
                    mAdapter.setReachedEnd();
                } else {
                    // The new page is appended to the list taken from the current adapter, and a
                    // new adapter over the combined list is swapped in. swapAdapter with false
                    // keeps the existing item views instead of removing and recycling them.
                    List<MediaFull> allMedia = mAdapter.getContent();
                    allMedia.addAll(result);
                    mAdapter = new MediaRecyclerAdapter(allMedia);
                    mRecyclerView.swapAdapter(mAdapter, false);
                    if (result.size() < PAGE_SIZE) {
                        mAdapter.setReachedEnd();
                    }
                }
            }

            @Override
            public boolean handleFileNotFoundError(TaskError error) {
                mAdapter.setReachedEnd();
                mLoading = false;

                return true;
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                mLoading = false;
                return super.handleAnyError(error);
            }
        };
        loadMedia(callback, mAdapter.getItemCount() - 1, PAGE_SIZE);
    }

    @Override
    public void onRefresh() {
        // Replaces the adapter with a fresh first page. Unlike the first load, this also switches
        // back from the no-data view when items arrive, and it stops the refresh spinner on both
        // success and error.
        ServiceCallback<List<MediaFull>> callback = new ServiceCallback<List<MediaFull>>() {
            @Override
            public void onSuccess(List<MediaFull> result) {
                mAdapter = new MediaRecyclerAdapter(result);
                mRecyclerView.setAdapter(mAdapter);
                if (result.isEmpty()) {
                    showNoDataView();
                } else {
                    mNoDataView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                if (result.size() < PAGE_SIZE) {
                    mAdapter.setReachedEnd();
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public boolean handleAnyError(TaskError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                return super.handleAnyError(error);
            }
        };
        loadMedia(callback, 0, PAGE_SIZE);
    }
}
