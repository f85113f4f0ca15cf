/*
 * Keeps a ViewPager's height fitted to the page on screen, and animates between page heights as
 * the user drags or as an optional timer advances pages. Its adapter reports a near-endless page
 * count and tags each page wrapper with its real content index, so pages are found with
 * findViewWithTag on the folded index. While the user drags, the page-change listener records
 * scroll samples and derives a direction. prepareForScroll then grows the pager to its tallest
 * attached page before a taller neighbour comes in, and onMeasure shrinks it back once scrolling
 * goes idle. mState is shared by measuring, the listener and the animator callbacks.
 */
package elreno.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import elreno.OS;

public class MeasuringViewPager extends ViewPager implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Samples from onPageScrolled during one drag, cleared on every scroll state change, so
     * getScrollTendency only compares entries from the current gesture.
     */
    private List<ScrollHistoryEntry> mScrollHistory = new ArrayList<MeasuringViewPager.ScrollHistoryEntry>();

    /**
     * Last state seen by onPageScrollStateChanged; onPageScrolled records history only while this
     * is SCROLL_STATE_DRAGGING.
     */
    protected int mScrollState;

    /**
     * Created lazily by startFlipping, so it is non-null whenever mShouldRotate is true, which the
     * touch handlers rely on.
     */
    private Handler mHandler;

    /**
     * Milliseconds between automatic advances, and from the end of a touch until advancing
     * resumes.
     */
    private static final long AUTO_SWITCH_TIME = 5000;

    /**
     * True between startFlipping and stopFlipping; mStopRotating separately pauses rotation while
     * a finger is down.
     */
    private boolean mShouldRotate;

    /**
     * Height phase of the pager. HAS_CLOSED means it is fitted to the current page. IS_OPENING is
     * set when a grow animation starts or a swipe must keep the current height, and becomes
     * HAS_OPENED when scrolling settles. IS_CLOSING lasts while the pager shrinks back and ends as
     * HAS_CLOSED.
     */
    enum FitState {
        IS_OPENING,
        HAS_OPENED,
        IS_CLOSING,
        HAS_CLOSED
    }

    private FitState mState = FitState.HAS_CLOSED;

    /**
     * Parent visibility last seen by the parent layout listener, compared on each parent layout to
     * detect a change.
     */
    private int mParentVisibility;
    /**
     * Set by the rotation runnable when prepareForScroll started a grow animation; onAnimationEnd
     * then runs mPendingCallback and clears both.
     */
    protected boolean waitForAnimationFinish;
    protected Runnable mPendingCallback;

    /**
     * Drag direction from the last two scroll samples; NONE when fewer than two exist or the
     * position did not change.
     */
    enum ScrollTendency {
        NONE,
        LEFT,
        RIGHT
    }

    public MeasuringViewPager(Context context) {
        this(context, null);
    }

    public MeasuringViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnPageChangeListener(mListener);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Auto-advance step. It asks prepareForScroll whether the pager must grow for a rightward
     * move, then advances at once or defers the advance until the grow animation ends, and
     * reschedules itself; it does nothing while paused by a touch or after stopFlipping.
     */
    private Runnable mRotateRunnable = new Runnable() {

        @Override
        public void run() {
            if(!mStopRotating && mShouldRotate){
                final int index = getCurrentItem();
                boolean waitForAnimation = prepareForScroll(getCurrentItem(), ScrollTendency.RIGHT);
                if(waitForAnimation){
                    waitForAnimationFinish = true;
                    // The index is captured beforehand so the deferred step still moves exactly
                    // one page from where this run started.
                    mPendingCallback = new Runnable() {

                        @Override
                        public void run() {
                            setCurrentItem(index + 1);

                        }
                    };
                }else{
                    setCurrentItem(index + 1);
                }
                // Only a live rotation reposts itself; after a pause, the touch handlers post a
                // fresh run instead.
                mHandler.postDelayed(mRotateRunnable, AUTO_SWITCH_TIME);
            }
        }
    };

    /**
     * One onPageScrolled sample: the left page's index and the fraction scrolled past it.
     */
    private class ScrollHistoryEntry {
        int position;
        float offsetPosition;

        ScrollHistoryEntry(int position, float offsetPosition) {
            this.position = position;
            this.offsetPosition = offsetPosition;
        }

        /**
         * Orders samples by page, then by offset: (3, 0.4) is left of an earlier (3, 0.6), and (2,
         * 0.9) is left of (3, 0.1); equal samples are neither left nor right.
         */
        public boolean toLeftOf(ScrollHistoryEntry previousEntry) {
            return previousEntry.position > this.position
                    || (previousEntry.position == this.position && previousEntry.offsetPosition > this.offsetPosition);
        }

        public boolean toRightOf(ScrollHistoryEntry previousEntry) {
            return previousEntry.position < this.position
                    || (previousEntry.position == this.position && previousEntry.offsetPosition < this.offsetPosition);
        }
    }

    /**
     * Shared by both height animations. A start after HAS_OPENED means a shrink, and any other
     * start means a grow. The end completes only a shrink, because a grow stays IS_OPENING until
     * onPageScrollStateChanged sees the scroll settle.
     */
    private Animator.AnimatorListener mAnimationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator arg0) {
            switch (mState) {
                case HAS_OPENED:
                    mState = FitState.IS_CLOSING;
                    break;

                default:
                    mState = FitState.IS_OPENING;
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {

        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            if (mState == FitState.IS_CLOSING) {
                mState = FitState.HAS_CLOSED;
            }
            // Runs the advance deferred by the rotation runnable, so the page changes only after
            // the pager has grown.
            if(waitForAnimationFinish){
                if(mPendingCallback != null){
                    mPendingCallback.run();
                }
                waitForAnimationFinish = false;
                mPendingCallback = null;
            }
        }

        @Override
        public void onAnimationCancel(Animator arg0) {

        }
    };

    /**
     * Each animation frame writes the animated height into the layout params and re-requests
     * layout, while onMeasure, seeing IS_OPENING or IS_CLOSING, skips its fitting branch.
     */
    private ValueAnimator.AnimatorUpdateListener mHeightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator arg0) {
            Integer newHeight = (Integer) arg0.getAnimatedValue();
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = newHeight;
            requestLayout();
        }
    };

    /**
     * Grows from the current measured height to getMaxHeight over 100 ms.
     */
    protected void animateOpen() {
        ValueAnimator fit = ValueAnimator.ofInt(getMeasuredHeight(), getMaxHeight());
        fit.setDuration(100);
        fit.addUpdateListener(mHeightUpdateListener);
        fit.addListener(mAnimationListener);
        fit.start();

    }

    /**
     * Shrinks from the current height to the bottom of the given view over 100 ms; onMeasure
     * passes the current page's content view.
     */
    private void animateClosed(View currentView) {
        ValueAnimator fit = ValueAnimator.ofInt(getMeasuredHeight(), currentView.getBottom());
        fit.setDuration(100);
        fit.addUpdateListener(mHeightUpdateListener);
        fit.addListener(mAnimationListener);
        fit.start();

    }

    private boolean prepareForScroll(int position, ScrollTendency direction) {
        return prepareForScroll(position, direction, false);
    }

    /**
     * Folds the position onto a real index (502 with 5 items gives 2). For RIGHT the incoming page
     * is index+1; for LEFT the incoming page is the index and index+1 is current. Only from
     * HAS_CLOSED: a shorter neighbour just marks IS_OPENING so the present height holds through
     * the swipe. A taller neighbour starts animateOpen if the pager is below its max height,
     * returning true so the caller can wait. NONE finds no views and returns false.
     */
    private boolean prepareForScroll(int position, ScrollTendency direction, boolean automatic) {
        int mainIndex = position;
        if (getAdapter() instanceof MeasuringAdapter) {
            int count = ((MeasuringAdapter) getAdapter()).getRealCount();
            mainIndex = position % count;
        }

        View nextView = null;
        View currentView = null;
        switch (direction) {
            case LEFT:
                nextView = findViewWithTag(mainIndex);
                currentView = findViewWithTag(mainIndex + 1);
                break;
            case RIGHT:
                nextView = findViewWithTag(mainIndex + 1);
                currentView = findViewWithTag(mainIndex);
                break;
            default:
                break;
        }

        if (nextView != null && currentView != null) {
            if (mState == FitState.HAS_CLOSED) {
                if (currentView.getBottom() > nextView.getBottom()) {
                    mState = FitState.IS_OPENING;
                } else if (currentView.getBottom() < nextView.getBottom()) {
                    if (getMeasuredHeight() < getMaxHeight()) {
                        animateOpen();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the newest two samples count, so a reversal mid-drag changes the result on the next
     * sample; previous (3, 0.2) and current (3, 0.4) give RIGHT.
     */
    protected ScrollTendency getScrollTendency(List<ScrollHistoryEntry> scrollHistory) {
        ScrollTendency scrollTendency = ScrollTendency.NONE;

        if (null != scrollHistory && !scrollHistory.isEmpty() && scrollHistory.size() > 1) {
            ScrollHistoryEntry currentPositionEntry = scrollHistory.get(scrollHistory.size() - 1);
            ScrollHistoryEntry previousPositionEntry = scrollHistory.get(scrollHistory.size() - 2);
            if (currentPositionEntry.toLeftOf(previousPositionEntry)) {
                scrollTendency = ScrollTendency.LEFT;
            } else if (currentPositionEntry.toRightOf(previousPositionEntry)) {
                scrollTendency = ScrollTendency.RIGHT;
            }
        }
        return scrollTendency;
    }

    protected void resetScrollHistory() {
        mScrollHistory.clear();
    }

    private ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float offsetPerc, int offsetPix) {
            // Only user drags are sampled, and no samples are taken while the height is animating.
            if (mScrollState == SCROLL_STATE_DRAGGING) {
                if (mState != FitState.IS_OPENING && mState != FitState.IS_CLOSING) {
                    mScrollHistory.add(new ScrollHistoryEntry(position, offsetPerc));

                    prepareForScroll(position, getScrollTendency(mScrollHistory));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            // IDLE and SETTLING share this branch. Either one promotes IS_OPENING to HAS_OPENED,
            // but only IDLE with HAS_OPENED requests the layout whose onMeasure shrinks the pager.
            // The layout check comes before the promotion, so a shrink is usually requested after
            // SETTLING then IDLE.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                case ViewPager.SCROLL_STATE_SETTLING:
                    if (state == ViewPager.SCROLL_STATE_IDLE && mState == FitState.HAS_OPENED) {
                        requestLayout();
                    }
                    if (mState == FitState.IS_OPENING) {
                        mState = FitState.HAS_OPENED;
                    }
                    break;
            }

            // Clearing on every state change means each drag starts with empty history.
            resetScrollHistory();
        }
    };

    /**
     * Maps the adapter position back to a content index, the tag used to find a page; item 502
     * with 5 items gives 2.
     */
    public int getRealCurrentItem() {
        int mainIndex = getCurrentItem();
        if (getAdapter() != null && getAdapter() instanceof MeasuringAdapter) {
            int count = ((MeasuringAdapter) getAdapter()).getRealCount();
            // With no content yet there is no index to map to, so the position stays.
            if (count > 0) {
                mainIndex = getCurrentItem() % count;
            }
        }
        return mainIndex;
    }

    /**
     * In a resting state with the current page attached, every non-decor page is measured at the
     * available width with unbounded height, and the current page's content sets the height. From
     * HAS_OPENED the normal ViewPager size is kept, and the pager either starts shrinking or, when
     * already no taller than the content, returns to HAS_CLOSED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        View currentView = findViewWithTag(getRealCurrentItem());
        if (mState != FitState.IS_OPENING && mState != FitState.IS_CLOSING && currentView != null
                && currentView instanceof FrameLayout) {
            // Uses the previous pass's measured width minus horizontal padding, not
            // widthMeasureSpec.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int wspec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

            final int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    if (lp != null && lp.isDecor) {

                    } else {
                        // A spec of 0 is UNSPECIFIED, letting each page take its natural content
                        // height.
                        int hspec = 0;
                        child.measure(wspec, hspec);
                    }
                }
            }

            FrameLayout current = (FrameLayout) currentView;
            // The wrapper's first child is the content view added by
            // MeasuringAdapter.instantiateItem.
            View currentChild = current.getChildAt(0);

            int hspec;
            int padding = 0;
            if (currentChild.getLayoutParams() instanceof MarginLayoutParams) {
                padding += ((MarginLayoutParams) currentChild.getLayoutParams()).topMargin;
                padding += ((MarginLayoutParams) currentChild.getLayoutParams()).bottomMargin;
            }
            // Before first layout getHeight is 0, so the measured height plus vertical margins is
            // used (300 with margins 8 and 8 gives 316); afterwards the child's bottom, which
            // already includes its top margin.
            int calculatedViewHeight = currentChild.getHeight();
            if (calculatedViewHeight == 0) {
                calculatedViewHeight = currentChild.getMeasuredHeight() + padding;
            } else {
                calculatedViewHeight = currentChild.getBottom();
            }
            hspec = MeasureSpec.makeMeasureSpec(calculatedViewHeight, MeasureSpec.EXACTLY);

            if (mState == FitState.HAS_OPENED) {
                if (getMeasuredHeight() > currentChild.getBottom()) {
                    animateClosed(currentChild);
                } else {
                    mState = FitState.HAS_CLOSED;
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (mState == FitState.HAS_CLOSED) {
                setMeasuredDimension(wspec, hspec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        } else if (mState == FitState.IS_CLOSING || mState == FitState.IS_OPENING) {
            // While animating, the incoming specs are used unchanged, so the height follows the
            // layout params set by mHeightUpdateListener.
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Lowest bottom edge among attached pages, so growing fits the tallest nearby page; 0 with no
     * children.
     */
    public int getMaxHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getBottom() > height) {
                height = child.getBottom();
            }
        }
        return height;
    }

    /**
     * For a MeasuringAdapter getCount is Integer.MAX_VALUE, so the modulo leaves a smaller
     * non-negative index unchanged, and the offset starts far from position 0 with pages on both
     * sides. With 5 items, index 2 gives item 502.
     */
    public void setRealCurrentItem(int index) {
        if (getAdapter() != null) {
            int count = getAdapter().getCount();
            int realIndex = index % count;
            int offsetIndex = realIndex + getOffsetAmount();

            setCurrentItem(offsetIndex);
        } else {
            setCurrentItem(index);
        }
    }

    /**
     * One hundred rounds of the content, or 0 without a MeasuringAdapter.
     */
    private int getOffsetAmount() {
        int offsetAmount = 0;

        if (this.getAdapter() != null && getAdapter() instanceof MeasuringAdapter) {
            MeasuringAdapter adapter = (MeasuringAdapter) getAdapter();
            offsetAmount = adapter.getRealCount() * 100;
        }

        return offsetAmount;
    }

    @Override
    public void setAdapter(PagerAdapter arg0) {
        // Page tags, real counts and the start offset all depend on MeasuringAdapter. An offscreen
        // limit of realCount / 2 + 1 (3 for 5 items) keeps neighbours on both sides attached for
        // findViewWithTag and getMaxHeight.
        if (!(arg0 instanceof MeasuringAdapter<?>)) {
            throw new IllegalArgumentException("Adapter sent to MeasuringViewPager must extend MeasuringAdapter");
        }
        MeasuringAdapter<?> adapter = (MeasuringAdapter<?>) arg0;
        int realCount = adapter.getRealCount();
        if (realCount > 1) {
            setOffscreenPageLimit((realCount / 2) + 1);
        }

        super.setAdapter(arg0);

        setRealCurrentItem(0);
    }

    /**
     * Endless adapter: every position folds onto contentList. Subclasses build each content view
     * in initializeView, and the adapter wraps it in a FrameLayout tagged with the Integer real
     * index, which is how the pager finds and measures pages.
     */
    public static abstract class MeasuringAdapter<T> extends PagerAdapter {

        List<T> contentList;

        /**
         * Wrappers keyed by real index; the most recently instantiated one for each index is kept.
         */
        SparseArray<View> mViews = new SparseArray<View>();
        Context mContext;

        public MeasuringAdapter(Context context, List<T> content) {
            super();
            setContentList(content);
            mContext = context;
        }

        public void setContentList(List<T> list) {
            contentList = list;
        }

        public abstract View initializeView(T contentListItem);

        public View getView(int index) {
            return mViews.get(index);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        public int getRealCount() {
            return contentList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getRealCount must be nonzero here; the Integer tag equals the boxed index the pager
            // passes to findViewWithTag.
            int realIndex = position % getRealCount();

            FrameLayout fl = new FrameLayout(mContext);
            fl.setTag(Integer.valueOf(realIndex));

            View fitView = initializeView(contentList.get(realIndex));
            fl.addView(fitView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Unqualified LayoutParams resolves to ViewPager.LayoutParams through the enclosing
            // class; wrap-content height lets the wrapper follow its content.
            LayoutParams params = new LayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;

            fl.setLayoutParams(params);
            container.addView(fl);

            mViews.put(realIndex, fl);
            return fl;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {

        // Runs once the pager has a parent. It records the parent's visibility, registers a parent
        // listener that requests layout whenever that visibility changes, and unregisters itself.
        // If the pager is later detached, the parent listener removes itself and re-registers this
        // one, so the hook is rebuilt after reattaching.
        if (getParent() != null) {
            final View parent = (View) getParent();

            this.mParentVisibility = parent.getVisibility();

            ViewTreeObserver.OnGlobalLayoutListener parentLayouListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (getParent() == null) {
                        if (OS.hasJellyBeanLevel16()) {
                            parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        getViewTreeObserver().addOnGlobalLayoutListener(MeasuringViewPager.this);
                        return;
                    }
                    int newVisibility = ((View) getParent()).getVisibility();

                    if (newVisibility != mParentVisibility) {
                        mParentVisibility = newVisibility;
                        // Re-measuring lets onMeasure refit the height after the parent is shown
                        // or hidden.
                        requestLayout();
                    }
                }
            };
            parent.getViewTreeObserver().addOnGlobalLayoutListener(parentLayouListener);

            // removeOnGlobalLayoutListener exists from API 16; older levels use
            // removeGlobalOnLayoutListener.
            if (OS.hasJellyBeanLevel16()) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    /**
     * Removing pending runs first stops repeated calls from scheduling parallel rotations; the
     * Handler binds to the looper of the first calling thread.
     */
    public void startFlipping(){

        if(mHandler == null){
            mHandler = new Handler();
        }        
        mHandler.removeCallbacks(mRotateRunnable);
        mShouldRotate = true;
        mStopRotating = false;
        mHandler.postDelayed(mRotateRunnable, AUTO_SWITCH_TIME);
    }

    /**
     * Clearing both flags makes a run already dequeued do nothing, and any pending run is removed.
     */
    public void stopFlipping(){
        mShouldRotate = false;
        mStopRotating = true;
        if(mHandler != null){
            mHandler.removeCallbacks(mRotateRunnable);
        }
    }
    /**
     * Starts true, so the runnable does nothing until startFlipping.
     */
    private boolean mStopRotating = true;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mShouldRotate){
            if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
                mStopRotating  = false;
                mHandler.removeCallbacks(mRotateRunnable);
                mHandler.postDelayed(mRotateRunnable, AUTO_SWITCH_TIME);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // A finger down pauses rotation and cancels the pending advance, and lifting or cancelling
        // restarts the full delay. UP and CANCEL are also handled in onTouchEvent, because once
        // the pager takes over a drag, later events go there instead.
        if(mShouldRotate){
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                mStopRotating  = true;
                mHandler.removeCallbacks(mRotateRunnable);
            } else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
                mStopRotating  = false;
                mHandler.removeCallbacks(mRotateRunnable);
                mHandler.postDelayed(mRotateRunnable, AUTO_SWITCH_TIME);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
