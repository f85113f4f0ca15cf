/*
 * Shows an organization's tweet timeline in a pull-to-refresh list, fetching pages of 15 through
 * the Twitter service and merging them into a capped adapter. A pull, or the first load, asks for
 * tweets newer than the top one and inserts them above. Reaching the loading row at the bottom
 * asks for tweets up to the last one and appends them. Both paths end in setTweets, which drops
 * the one tweet a page shares with the current list. mIsLoadingMore keeps one bottom load in
 * flight at a time, and the adapter's scrolling flag follows the list's scroll state.
 */
package elreno.module.media.twitter;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melrera.elreno.fan360.organization.Organization;
import com.melrera.elreno.fan360.twitter.Tweet;
import com.melrera.elreno.module.media.R;

import java.util.ArrayList;
import java.util.List;

import elreno.ElrenoProxy;
import elreno.module.BaseModuleFragment;
import elreno.module.media.MediaServiceManager;
import elreno.module.media.service.TwitterService;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.view.OnLoadingScrollListener;

public class MediaTwitterTimelineFragment extends BaseModuleFragment
		implements SwipeRefreshLayout.OnRefreshListener, OnLoadingScrollListener.ScrollingStateDelegate {

	/**
	 * Page size sent with every timeline request, for refresh and for loading older tweets alike.
	 */
	private static final int FETCH_TWEET_COUNT = 15;
	/**
	 * Cap passed to the adapter; once it holds this many tweets it drops its loading row, which
	 * stops further bottom loads.
	 */
	private static final int TWEET_MAX_COUNT = 200;


	private TweetArrayAdapter mAdapter;
	private SwipeRefreshLayout pullToRefreshList;
	private ListView timelineList;
	/**
	 * Set when an older-tweets request starts and cleared in its onComplete, so repeated scroll
	 * events at the bottom send just one request.
	 */
	private boolean mIsLoadingMore = false;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.pull_to_refresh_container, container, false);
		pullToRefreshList = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefreshContainer);
		pullToRefreshList.setColorSchemeResources(R.color.call_to_action_color);
		timelineList = (ListView) view.findViewById(R.id.pullToRefreshList);
		afterViews();
		return view;
	}

	/**
	 * Wires the adapter and the refresh and scroll listeners; it must run after onCreateView has
	 * assigned both view fields.
	 */
	private void afterViews() {
		Resources res = getResources();
		mAdapter = new TweetArrayAdapter(getActivity(), getFragmentManager(), 0, new ArrayList<Tweet>(), TWEET_MAX_COUNT);

		pullToRefreshList.setOnRefreshListener(this);
		showProgress();

		timelineList.setAdapter(mAdapter);
		timelineList.setDivider(res.getDrawable(R.drawable.transperent_drawable));
		timelineList.setDividerHeight(res.getDimensionPixelSize(R.dimen.media_social_list_vertical_spacing));

		timelineList.setSelector(new ColorDrawable(res.getColor(android.R.color.transparent)));
		timelineList.setOnScrollListener(new OnLoadingScrollListener(this, false) {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// True when the last adapter row, tweet or loading row, is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// The last row is the loading row only while the list holds fewer tweets than
					// the cap; once it is a tweet, the cap is reached and nothing more is loaded.
					if (!(view.getChildAt(visibleItemCount - 1) instanceof TwitterRowView)) {
						loadMoreTweets();
					}
				}
			}
		});

		// Deferred to the main looper so the spinner and the first fetch start after onCreateView
		// has returned the view.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				pullToRefreshList.setRefreshing(true);
				onRefresh();
			}
		});
	}

	/**
	 * Merges a fetched page into the adapter: refresh pages go on top, older pages go at the
	 * bottom, and an empty page only hides progress.
	 */
	public void setTweets(List<Tweet> tweets, boolean isRefresh) {
		hideProgress();
		if (tweets.size() != 0) {
			if (mAdapter.getCount() == 0) {
				mAdapter.addAll(tweets);
			} else {
				if (isRefresh) {
					Tweet newLastItem = tweets.get(tweets.size() - 1);
					Tweet curFirstItem = mAdapter.getItem(0);
					// Example: the list starts with tweet A and the page ends with A; A is cut
					// from the page so it is not shown twice, and a page holding only A changes
					// nothing.
					if (newLastItem.id_str.compareTo(curFirstItem.id_str) == 0) {
						if (tweets.size() == 1) return; // We shouldn't add last item again
						else tweets = tweets.subList(0, tweets.size() - 1); // We shouldn't add last item again
					}
					// Each tweet is inserted at its own index from the top, so the first element
					// of the list ends up on top.
					for (int i = 0; i < tweets.size(); i++) {
						mAdapter.insert(tweets.get(i), i);
					}
				} else {
					Tweet newFirstItem = tweets.get(0);
					// getCount includes the loading row, so count minus 2 is the last real tweet:
					// with 15 tweets getCount is 16 and index 14 is read.
					Tweet curLastItem = mAdapter.getItem(mAdapter.getCount() - 2);
					if (newFirstItem.id_str.compareTo(curLastItem.id_str) == 0) {
						if (tweets.size() == 1) return; // We shouldn't add first item again
						else tweets = tweets.subList(1, tweets.size()); // We shouldn't add first item again
					}
					mAdapter.addAll(tweets);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Mirrors the list's scroll state into the adapter; when scrolling stops, the rows are rebound
	 * so they see isScrolling as false.
	 */
	@Override
	public void onScrolling(boolean isScrolling) {
		if (mAdapter != null) {
			mAdapter.isScrolling = isScrolling;
			if (!isScrolling) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Requests up to 15 tweets newer than the adapter's first item, or the newest 15 when the list
	 * is empty and sinceId stays null; nothing is sent if no organization is configured.
	 */
	@Override
	public void onRefresh() {
		Organization organization = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
		if (organization != null) {
			String sinceId = null;
			if (mAdapter.getCount() > 0) {
				Tweet tweet = mAdapter.getItem(0);
				sinceId = tweet.id_str;
			}

			TwitterService service = MediaServiceManager.getDefault().getTwitterService();
			service.getTwitterTimelineForOrganization(organization, sinceId, null, FETCH_TWEET_COUNT, new ServiceCallback<List<Tweet>>() {
				@Override
				public void onSuccess(List<Tweet> result) {
					if (isValid()) setTweets(result, true);
				}

				@Override
				public boolean handleAnyError(TaskError error) {
					showStatusError(R.string.status_msg_generic_error);
					return true;
				}

				@Override
				protected void onComplete() {
					// Clears the pull-to-refresh spinner once the request ends, but only while the
					// fragment is still valid.
					if (isValid()) {
						if (pullToRefreshList != null) {
							if (pullToRefreshList.isRefreshing()) pullToRefreshList.setRefreshing(false);
						}
					}
				}
			});
		}
	}

	/**
	 * Fetches the page ending at the last shown tweet and appends it; with an empty adapter it
	 * only turns on the refresh spinner.
	 */
	private void loadMoreTweets() {
		if (mIsLoadingMore) return;
		if (mAdapter.getCount() == 0) pullToRefreshList.setRefreshing(true);
		else {
			Organization organization = ElrenoProxy.getInstance().getConfigurationManager().getOrganization();
			if (organization != null) {
				mIsLoadingMore = true;
				// Same count-minus-2 rule as in setTweets: the loading row is skipped to reach the
				// oldest tweet, whose id becomes maxId.
				Tweet tweet = mAdapter.getItem(mAdapter.getCount() - 2);
				String maxId = tweet.id_str;

				TwitterService service = MediaServiceManager.getDefault().getTwitterService();
				service.getTwitterTimelineForOrganization(organization, null, maxId, FETCH_TWEET_COUNT, new ServiceCallback<List<Tweet>>() {
					@Override
					public void onSuccess(List<Tweet> result) {
						if (isValid()) setTweets(result, false);
					}

					@Override
					public boolean handleAnyError(TaskError error) {
						showStatusError(R.string.status_msg_generic_error);
						return true;
					}

					@Override
					protected void onComplete() {
						// Cleared even when the fragment is no longer valid, so a later scroll to
						// the bottom can start a new request.
						mIsLoadingMore = false;
					}

				});
			}
		}
	}
}
