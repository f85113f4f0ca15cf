/*
 * Array adapter for the timeline that adds one loading row after the tweets while there is at
 * least one tweet and fewer than the cap. getCount and getView apply the same test, so the extra
 * position maps to a single shared loading view and every other position to a reused or new
 * TwitterRowView.
 */
package elreno.module.media.twitter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melrera.elreno.fan360.twitter.Tweet;
import com.melrera.elreno.module.media.R;

import java.util.List;

public class TweetArrayAdapter extends ArrayAdapter<Tweet> {

	private int mTweetMaxCount;
	private FragmentManager mFragmentManager;

	public TweetArrayAdapter(Context context, FragmentManager fragmentManager, int textViewResourceId, List<Tweet> objects, int tweetMaxCount) {
		super(context, textViewResourceId, objects);
		mTweetMaxCount = tweetMaxCount;
		mFragmentManager = fragmentManager;
	}

	/**
	 * Read by getView and passed into each row's update; the fragment sets it from the list's
	 * scroll state.
	 */
	public boolean isScrolling = false;

	// One extra row for the loading indicator while more tweets may be fetched
	@Override
	public int getCount() {
		int count = super.getCount();
		// Example with a cap of 200: 15 tweets give 16 rows, 200 give 200, and 0 give 0.
		if (count > 0 && count < mTweetMaxCount) count++;
		return count;
	}

	private View loadingRow;

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		TwitterRowView rowView = null;
		int count = super.getCount();
		if (count > 0 && count < mTweetMaxCount && position == count) {
			// Inflated once and then returned for every request of the loading position.
			if (loadingRow == null) {
				loadingRow = LayoutInflater.from(getContext())
						.inflate(R.layout.media_social_row_loading, parent,
								false);
			}
			row = loadingRow;
		} else {
			Tweet status = getItem(position);

			// The loading row is not a TwitterRowView, so it is never recycled as a tweet row.
			if (row != null && row instanceof TwitterRowView) {
				rowView = (TwitterRowView) row;
			}

			if (rowView == null) {
				rowView = new TwitterRowView(getContext());
				row = rowView;
				rowView.setFragmentManager(mFragmentManager);
			}
			rowView.update(status, isScrolling);
			row.setTag(status.getRetweetId());
		}


		return row;
	}
}
