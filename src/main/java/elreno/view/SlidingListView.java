package elreno.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * <p>
 * SlidingListView is a vertical layout holding an optional header view and a
 * list. The whole view slides vertically via its translation between 0 and the
 * maximum translation set with {@link #setMaxTranslateY(float)}; dragging the
 * header opens or closes it.
 * </p>
 */
public class SlidingListView extends LinearLayout {
	/**
	 * The four gesture limits below are in dp and are converted to pixels in the constructor.
	 */
	private static final int MAXIMUM_ACCELERATION = 200;
	private static final int MAXIMUM_MAJOR_VELOCITY = 150;
	private static final int MAXIMUM_TAP_VELOCITY = 100;
	private static final int VELOCITY_UNITS = 1000;
	private static final int MSG_ANIMATE = 1000;
	/**
	 * Integer division gives 16 ms, one frame at 60 fps; each animation message is posted this far
	 * ahead.
	 */
	private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

	/**
	 * Passed as a delta to moveListByAnimation, whose clamp turns it into translation 0 for any
	 * current translation up to 10001 px.
	 */
	private static final int EXPANDED_FULL_OPEN = -10001;

	/**
	 * Also a delta; the clamp makes the target mMaxTranslateY whenever that lies within 10003 px
	 * below the current translation.
	 */
	private static final float COLLAPSED_SEMI_CLOSED = 10003;

	private static final int MAX_ANIMATION_TIME = 300;

	private static final int TAP_THRESHOLD = 6;
	private static final int TOP_OFFSET = -48;

	private static final int MIN_TRANSLATE_Y = 0;

	private boolean mTracking = false;
	private boolean mAnimating = false;
	private boolean mExpanded = false;

	private boolean mShouldChange = false;

	private View mHeaderView;
	private OnSlidingListViewOpenListener mOnDrawerOpenListener;
	private OnSlidingListViewCloseListener mOnDrawerCloseListener;
	private OnSlidingListViewScrollListener mOnDrawerScrollListener;

	private VelocityTracker mVelocityTracker;
	private int mTapThreshold = 0;
	private int mMaximumTapVelocity = 0;
	private int mMaximumMajorVelocity = 0;
	private int mMaximumAcceleration = 0;
	private int mVelocityUnits = 0;

	private int mHandleHeight = 0;

	private int mAnimatedAcceleration = 0;

	private int mTouchDelta = 0;

	private float mAnimationPosition = 0;
	private float mAnimatedVelocity = 0;

	private float mMaxTranslateY = 0;

	private long mAnimationLastTime = 0;
	private long mCurrentAnimationTime = 0;

	private Float mPreviousEventY;

	private OverScrollListView mContent;

	private SlidingHandler mHandler = new SlidingHandler(this);
	private MotionEvent mLastEvent;

	/**
	 * Callback invoked when the drawer is opened.
	 */
	public static interface OnSlidingListViewOpenListener {
		/**
		 * Invoked when the drawer is opened.
		 */
		void onSlidingListViewOpened();
	}

	/**
	 * Callback invoked when the drawer is closed.
	 */
	public static interface OnSlidingListViewCloseListener {
		void onSlidingListViewClosed();
	}

	/**
	 * Callback invoked when the drawer is scrolled.
	 */
	public static interface OnSlidingListViewScrollListener {
		/**
		 * Invoked when the user starts dragging/flinging the drawer's handle.
		 */
		void onSlidingListViewScrollStarted();

		/**
		 * Invoked when the user stops dragging/flinging the drawer's handle.
		 */
		void onSlidingListViewScrollEnded();
	}

	/**
	 * Creates a new SlidingListView and its inner list from the specified set
	 * of attributes.
	 * 
	 * @param context
	 *            The application's environment.
	 * @param attrs
	 *            The attributes defined in XML.
	 * @param defStyle
	 *            The style to apply to this widget.
	 */
	public SlidingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		float density = getResources().getDisplayMetrics().density;

		// Rounds dp to the nearest pixel: at density 1.5, 6 * 1.5 + 0.5 = 9.5, which truncates to
		// 9 px.
		mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);
		mMaximumTapVelocity = (int) (MAXIMUM_TAP_VELOCITY * density + 0.5f);
		mMaximumMajorVelocity = (int) (MAXIMUM_MAJOR_VELOCITY * density + 0.5f);
		mMaximumAcceleration = (int) (MAXIMUM_ACCELERATION * density + 0.5f);
		// computeCurrentVelocity reports pixels per this many milliseconds, so at density 2 the
		// velocity is pixels per 2000 ms.
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
		setOrientation(LinearLayout.VERTICAL);

		// The list shares this view's attributes and style and fills the space below the header.
		mContent = new OverScrollListView(context, attrs, defStyle);
		addView(mContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public SlidingListView(Context context) {
		this(context, null);
	}

	public SlidingListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public View getHeader() {
		return mHeaderView;
	}

	public void addHeaderView(View view) {
		if (mHeaderView != null) {
			throw new IllegalArgumentException("SlidingListView can only have one header.");
		}

		mHeaderView = view;
		// Before layout the height is 0, so a fixed height from the layout params is used instead;
		// a header without one is measured for its own height.
		if (view.getHeight() == 0 && (view.getLayoutParams() == null || view.getLayoutParams().height < 0)) {
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHandleHeight = view.getMeasuredHeight();
		} else {
			mHandleHeight = view.getHeight() == 0 ? view.getLayoutParams().height : view.getHeight();
		}
		// Index 0 places the header above the list.
		addView(mHeaderView, 0);
	}

	/**
	 * Also moves the view to this translation, so the drawer starts fully slid down; moveList
	 * keeps later drags between 0 and this value.
	 */
	public void setMaxTranslateY(float translateY) {
		mMaxTranslateY = translateY;
		setTranslationY(mMaxTranslateY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When disabled, the event is consumed without reaching any child.
		boolean handled = true;
		if (isEnabled()) {
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(event);
			}

			// Once open, animating or dragging, events take the normal path and interception
			// decides.
			if (mExpanded || mAnimating || mTracking) {
				handled = super.dispatchTouchEvent(event);
			} else {
				Rect frame = new Rect();
				mHeaderView.getHitRect(frame);

				int x = (int) event.getX();
				int y = (int) event.getY();
				
				// Distance is measured from the y of the last ACTION_DOWN seen by
				// onInterceptTouchEvent.
				float touchDistance = 0;
				if (mPreviousEventY != null) {
					touchDistance = Math.abs(event.getY() - mPreviousEventY);
				}

				// Outside the header, downs, ups and moves under 20 px reach the children;
				// anything else goes straight to interception and is consumed. The header must
				// have been added, since its hit rect is read here.
				if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || touchDistance < 20) && !frame.contains(x, y)) {
					handled = super.dispatchTouchEvent(event);
				} else {
					onInterceptTouchEvent(event);
				}
			}
		}

		return handled;
	}

	/**
	 * Children cannot turn off this view's interception, so drags started on the list still pass
	 * through onInterceptTouchEvent.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean b) {
		// Ignore this event
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = true;

		// Kept so startTouch can replay this move as a down; cleared once tracking starts.
		mLastEvent = event;

		final int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		Rect frame = new Rect();
		mHeaderView.getHitRect(frame);

		if (!mExpanded && !mAnimating && !mTracking) {
			float touchDistance = 0;
			if (mPreviousEventY != null) {
				touchDistance = Math.abs(event.getY() - mPreviousEventY);
			}

			if (action == MotionEvent.ACTION_DOWN) {
				mPreviousEventY = event.getY();
			}

			if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || touchDistance < 20) && !frame.contains(x, y)) {
				return super.onInterceptTouchEvent(event);
			}

			// A move over the header before tracking starts is left to the default interception.
			if (frame.contains(x, y) && !mTracking && (action == MotionEvent.ACTION_MOVE)) {
				return super.onInterceptTouchEvent(event);
			}
		}

		// While open, touches outside the header go to the list unless a drag is under way.
		if (mExpanded && !mTracking && !frame.contains(x, y)) {
			intercept = super.onInterceptTouchEvent(event);
		} else if (!mTracking && !mExpanded || mTracking && mExpanded
				|| frame.contains(x, y) && action == MotionEvent.ACTION_DOWN) {
			mLastEvent = null;

			mHeaderView.setPressed(true);

			if (mOnDrawerScrollListener != null) {
				mOnDrawerScrollListener.onSlidingListViewScrollStarted();
			}

			int top = mHeaderView.getTop();
			// Offset of the finger inside the header, subtracted from later move positions.
			mTouchDelta = y - top;

			prepareTracking(top);
		}

		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTracking) {
			final int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// The result is added to the current translation and clamped, not used as an
					// absolute position.
					moveList(event.getY() - mTouchDelta);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					final VelocityTracker velocityTracker = mVelocityTracker;
					velocityTracker.computeCurrentVelocity(mVelocityUnits);

					float yVelocity = velocityTracker.getYVelocity();
					float velocity = yVelocity;

					// Positions here are translations, as in performFling: 0 is open and
					// mMaxTranslateY closed.
					final int top = (int) getTranslationY();

					if (Math.abs(velocity) < mMaximumTapVelocity) {
						// getBottom() - getTop() equals getHeight(), so the closed limit is
						// mMaxTranslateY - mHandleHeight - mTapThreshold; with 800, 100 and 9 that
						// is 691.
						if ((mExpanded && top < mTapThreshold) || (!mExpanded && top > (getBottom() - getTop() - mHandleHeight - (getHeight() - mMaxTranslateY)
								- mTapThreshold))) {
							if (mExpanded) {
								animateClose(top);
							} else {
								animateOpen(top);
							}
						} else {
							performFling(top, velocity, false);
						}
					} else {
						performFling(top, velocity, false);
					}
					break;
			}
		}

		// Touches are consumed for the whole drag and any running animation.
		return mTracking || mAnimating || super.onTouchEvent(event);
	}

	private void moveList(float deltaY) {
		float currentTranslateY = getTranslationY();
		float newProposedTranslateY = currentTranslateY + deltaY;

		// Translation stays between 0 (open) and mMaxTranslateY (closed).
		if (newProposedTranslateY < MIN_TRANSLATE_Y) {
			setTranslationY(0);
		} else if (newProposedTranslateY > mMaxTranslateY) {
			setTranslationY(mMaxTranslateY);
		} else {
			setTranslationY(newProposedTranslateY);
		}
	}

	private void moveListByAnimation(float proposedPositionY) {
		float currentTranslateY = getTranslationY();
		float newProposedTranslateY = currentTranslateY + proposedPositionY;

		if (newProposedTranslateY < MIN_TRANSLATE_Y) {
			newProposedTranslateY = MIN_TRANSLATE_Y;
		} else if (newProposedTranslateY > mMaxTranslateY) {
			newProposedTranslateY = mMaxTranslateY;
		}

		// Duration scales with the share of the full range covered: 400 of 800 px takes 150 ms,
		// and the whole range takes 300 ms.
		float distanceToGo = Math.abs(currentTranslateY - newProposedTranslateY);
		float percentToGo = distanceToGo / mMaxTranslateY;

		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", newProposedTranslateY);
		anim.setDuration((long) (MAX_ANIMATION_TIME * percentToGo));
		anim.start();
	}

	private void openDrawer() {
		moveListByAnimation((float) EXPANDED_FULL_OPEN);

		// Opened is reported only on the change from closed; closeDrawer reports on every call.
		if (!mExpanded) {
			mExpanded = true;
			if (mOnDrawerOpenListener != null) {
				mOnDrawerOpenListener.onSlidingListViewOpened();
			}
		}
	}

	private void animateClose(int position) {
		prepareTracking(position);
		// Positive values push the computed position toward mMaxTranslateY, negative values toward
		// 0.
		performFling(position, mMaximumAcceleration, true);
	}

	private void animateOpen(int position) {
		prepareTracking(position);
		performFling(position, -mMaximumAcceleration, true);
	}

	private void prepareTracking(int position) {
		mTracking = true;
		mVelocityTracker = VelocityTracker.obtain();
		// Opening resets the animation state and clears any pending frame; closing stops a running
		// animation before moving.
		boolean opening = !mExpanded;
		if (opening) {
			mAnimatedAcceleration = mMaximumAcceleration;
			mAnimatedVelocity = mMaximumMajorVelocity;
			mAnimationPosition = mMaxTranslateY - mHandleHeight;

			// moveList adds this as a delta, so the translation ends clamped between 0 and
			// mMaxTranslateY.
			moveList((int) mAnimationPosition);

			mAnimating = true;
			mHandler.removeMessages(MSG_ANIMATE);

			long now = SystemClock.uptimeMillis();
			mAnimationLastTime = now;
			mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
			mAnimating = true;
		} else {
			if (mAnimating) {
				mAnimating = false;
				mHandler.removeMessages(MSG_ANIMATE);
			}
			moveList(position);
		}
	}

	/**
	 * Picks the direction and whether the state flips, then schedules one animation frame and ends
	 * tracking.
	 */
	private void performFling(int position, float velocity, boolean always) {
		int topWithTranslate = (int) getTranslationY();
		mAnimationPosition = topWithTranslate;

		mAnimatedVelocity = velocity;

		// mHandleHeight + TOP_OFFSET is the pivot here: with a 100 px header it is 52 px.
		if (mExpanded) {
			if (always
					|| (velocity > mMaximumMajorVelocity)
					|| ((topWithTranslate >= mHandleHeight + TOP_OFFSET) && (velocity > -mMaximumMajorVelocity))
					|| (topWithTranslate == mHandleHeight + TOP_OFFSET)) {
				mShouldChange = false;
				mAnimatedAcceleration = mMaximumAcceleration;

				// Velocity against the acceleration is dropped, so the step starts from rest in
				// that direction.
				if (velocity < 0) {
					mAnimatedVelocity = 0;
				}
			} else {
				mShouldChange = true;
				mAnimatedAcceleration = -mMaximumAcceleration;

				if (velocity > 0) {
					mAnimatedVelocity = 0;
				}
			}
		} else {
			if (!always && ((velocity > mMaximumMajorVelocity)
					|| ((topWithTranslate <= (getHeight() / 2)) && (velocity > -mMaximumMajorVelocity)))) {
				mShouldChange = true;
				mAnimatedAcceleration = mMaximumAcceleration;
				if (velocity < 0) {
					mAnimatedVelocity = 0;
				}
			} else {
				mShouldChange = false;
				mAnimatedAcceleration = -mMaximumAcceleration;

				if (velocity > 0) {
					mAnimatedVelocity = 0;
				}
			}
		}

		long now = SystemClock.uptimeMillis();
		mAnimationLastTime = now;
		mCurrentAnimationTime = now + ANIMATION_FRAME_DURATION;
		mAnimating = true;
		mHandler.removeMessages(MSG_ANIMATE);

		// Only one frame message is posted; doAnimation does not post another.
		Message msg = mHandler.obtainMessage(MSG_ANIMATE);
		mHandler.sendMessageAtTime(msg, mCurrentAnimationTime);

		// Recycles the tracker, so dispatchTouchEvent stops feeding it until the next
		// prepareTracking.
		stopTracking();
	}

	private void stopTracking() {
		mHeaderView.setPressed(false);
		mTracking = false;

		if (mOnDrawerScrollListener != null) {
			mOnDrawerScrollListener.onSlidingListViewScrollEnded();
		}

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void doAnimation() {
		if (mAnimating) {
			// An old position of 0 means the view was fully open, which always ends in openDrawer.
			float oldPosition = mAnimationPosition;

			incrementAnimation();

			float newPosition = mAnimationPosition;

			// Decide from one animation step whether the drawer settles closed or open
			if (oldPosition != 0 && ((!(newPosition > oldPosition) && !mShouldChange)
					|| ((mExpanded || !(newPosition > oldPosition))
							&& (mExpanded || !(newPosition < mMaxTranslateY * 0))
							&& (!mExpanded || !(Math.abs(newPosition - oldPosition) < 1))))) {
				mAnimating = false;
				closeDrawer();
			} else {
				mAnimating = false;
				openDrawer();
			}
		}
	}

	private void closeDrawer() {
		moveListByAnimation(COLLAPSED_SEMI_CLOSED);
		mExpanded = false;

		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onSlidingListViewClosed();
		}

		// After closing, the list moves back to its first item after the header.
		mContent.setSelectionAfterHeaderView();
	}

	private void incrementAnimation() {
		long now = SystemClock.uptimeMillis();
		// Worked step: v 0, a 300 px/s², t 0.016 s gives y + 0.0384 px and v 4.8 px/s.
		float t = (now - mAnimationLastTime) / 1000.0f; // ms -> s
		final float y = mAnimationPosition;
		final float v = mAnimatedVelocity; // px/s
		final float a = mAnimatedAcceleration; // px/s/s
		mAnimationPosition = y + (v * t) + (0.5f * a * t * t); // px
		mAnimatedVelocity = v + (a * t); // px/s
		mAnimationLastTime = now; // ms
	}

	/**
	 * Sets the listener that receives a notification when the drawer becomes
	 * open.
	 * 
	 * @param onDrawerOpenListener
	 *            The listener to be notified when the drawer is opened.
	 */
	public void setOnDrawerOpenListener(OnSlidingListViewOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	/**
	 * Sets the listener that receives a notification when the drawer becomes
	 * close.
	 * 
	 * @param onDrawerCloseListener
	 *            The listener to be notified when the drawer is closed.
	 */
	public void setOnDrawerCloseListener(OnSlidingListViewCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	/**
	 * Sets the listener that receives a notification when the drawer starts or
	 * ends a scroll. A fling is considered as a scroll. A fling will also
	 * trigger a drawer opened or drawer closed event.
	 * 
	 * @param onDrawerScrollListener
	 *            The listener to be notified when scrolling starts or stops.
	 */
	public void setOnDrawerScrollListener(OnSlidingListViewScrollListener onDrawerScrollListener) {
		mOnDrawerScrollListener = onDrawerScrollListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mContent.setOnItemClickListener(l);
	}

	public void setAdapter(ListAdapter adapter) {
		mContent.setAdapter(adapter);
	}

	public void removeOnOverScrollTopListeners() {
		mContent.removeOnOverScrollTopListeners();
	}

	public void setSelector(Drawable tileSelector) {
		mContent.setSelector(tileSelector);

	}

	/**
	 * @return True if the drawer is opened
	 */
	public boolean isOpened() {
		return mExpanded;
	}

	/**
	 * Closes the drawer, notifying the scroll listener before and after.
	 */
	public void animateClose() {
		final OnSlidingListViewScrollListener onDrawerScrollListener = mOnDrawerScrollListener;
		if (onDrawerScrollListener != null) {
			onDrawerScrollListener.onSlidingListViewScrollStarted();
		}

		closeDrawer();

		if (onDrawerScrollListener != null) {
			onDrawerScrollListener.onSlidingListViewScrollEnded();
		}
	}

	/**
	 * Sets the listener that receives a notification when the inner list
	 * overscrolls at its top.
	 * 
	 * @param mListener
	 *            The listener to be notified on overscroll.
	 */
	public void setOnOverScrollTopListener(OverScrollListView.OnOverScrollTopListener mListener) {
		mContent.setOnOverScrollTopListener(mListener);
	}

	/**
	 * Delivers frame messages to doAnimation on the looper of the thread that built the view.
	 */
	private static class SlidingHandler extends Handler {
		private SlidingListView mView;

		public SlidingHandler(SlidingListView view) {
			mView = view;
		}

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case MSG_ANIMATE:
					mView.doAnimation();
					break;
			}
		}
	};

	/**
	 * Starts tracking by re-dispatching the last intercepted move event as a
	 * down event.
	 */
	public void startTouch() {
		// Only a move that has not yet started tracking is replayed; with mTracking set, the
		// rewritten down takes the normal dispatch path.
		if (mLastEvent != null && mLastEvent.getAction() == MotionEvent.ACTION_MOVE) {
			mTracking = true;

			mLastEvent.setAction(MotionEvent.ACTION_DOWN);

			dispatchTouchEvent(mLastEvent);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Requires the header to have been added.
		mHeaderView.setEnabled(enabled);
		mContent.setEnabled(enabled);
	}

}
