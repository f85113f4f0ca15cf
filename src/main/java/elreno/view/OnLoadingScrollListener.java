/*
 * Tells a delegate whether a list counts as scrolling: a fling reports true, while idle or touch
 * scrolling reports false. With speed detection on, each change of first visible item also
 * reports, true when faster than five items per second.
 */
package elreno.view;

import android.widget.AbsListView;

public class OnLoadingScrollListener implements AbsListView.OnScrollListener {

	public interface ScrollingStateDelegate {

		void onScrolling(boolean isScrolling);

	}

	private boolean mDetectScrollingSpeed = false;
	private int mPreviousFirstVisibleItem = 0;
	private long mPreviousEventTime = 0;
	private double mSpeed = 0.00;
	
	private ScrollingStateDelegate mScrollingDelegate;

	public OnLoadingScrollListener(ScrollingStateDelegate delegate, boolean detectScrollingSpeed) {
        super();
        mScrollingDelegate = delegate;
        mDetectScrollingSpeed = detectScrollingSpeed;
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mDetectScrollingSpeed) {
			if (mPreviousFirstVisibleItem != firstVisibleItem) {
				long currTime = System.currentTimeMillis();
				final long timeToScrollOneElement = currTime - mPreviousEventTime;
				// Items per second from the time since the previous item change: 100 ms gives 10
				// (scrolling), 250 ms gives 4 (not). The first change measures from time 0 and
				// reports not scrolling; 0 ms gives Infinity in double arithmetic.
				mSpeed = ((double) 1 / timeToScrollOneElement) * 1000;

				mPreviousFirstVisibleItem = firstVisibleItem;
				mPreviousEventTime = currTime;

				if (mSpeed <= 5.0) {
                    setIsScrolling(false);
                } else {
                    setIsScrolling(true);
                }
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			setIsScrolling(false);
		} else {
			setIsScrolling(true);
		}
	}
	
	private void setIsScrolling(boolean isScrolling) {
        if (mScrollingDelegate != null) {
            mScrollingDelegate.onScrolling(isScrolling);        
        }
    }

}
