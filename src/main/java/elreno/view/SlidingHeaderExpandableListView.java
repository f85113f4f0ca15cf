/*
 * An ExpandableListView that wraps its first added header with a black overlay, then shifts and
 * darkens that header as the list scrolls. The view registers itself as its own scroll listener
 * and forwards events to any listener set from outside. Each onScroll recomputes the header
 * translation and overlay alpha from how far the header's top has moved since it was first
 * recorded. It then fires the opened or closed callback only when isClosed changes. Scrolling also
 * switches a hardware layer on and off, and close clears the overlay and jumps to the top on a
 * later pass of the message queue.
 */
package elreno.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

public class SlidingHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private View mHeader;
    private OnScrollListener mScrollDelegate;
    private OnSelectionListener mSelection;
    private View mOverlay;
    private OnOpenedListener mOpened;
    private OnClosedListener mClosed;
    /**
     * True only while the last onScroll saw position 0 visible with a wrapped header; isClosed
     * requires it.
     */
    private boolean mCouldBeClosed = false;
    /**
     * Last reported closed state, so the opened and closed listeners fire once per change rather
     * than on every scroll event.
     */
    private boolean mPreviouslyClosed = false;
    /**
     * Header top captured at the first scroll after a header exists; -1 means not yet captured.
     * Every offset is measured from it.
     */
    private int mTop = -1;

    public SlidingHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public SlidingHeaderExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnScrollListener(this);
    }

    /**
     * The list stays registered as its own framework listener; any other listener is stored as a
     * delegate. The delegate gets events after this class's own handling, so callers can listen
     * without disabling the header behaviour.
     */
    @Override
    public void setOnScrollListener(OnScrollListener useListener) {
        if (useListener != this) {
            mScrollDelegate = useListener;
        } else {
            super.setOnScrollListener(useListener);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A hardware layer is used only while the list is moving and is removed once it is idle.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (getLayerType() != View.LAYER_TYPE_NONE) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        } else {
            if (getLayerType() == View.LAYER_TYPE_NONE) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
        if (mScrollDelegate != null) {
            mScrollDelegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // While the adapter is null or empty, nothing runs, including the delegate and the opened
        // and closed callbacks.
        if (view.getAdapter() == null || view.getAdapter().isEmpty()) {
            return;
        }
        // View is either partially shown or full shown.
        // Fully implemented header and optimized to utilize hardware
        // acceleration.
        if (getHeader() != null && mTop == -1) {
            mTop = getHeader().getTop();
        }
        // Header effects are updated only while position 0 is visible. Once it scrolls out, the
        // header keeps its last translation and alpha.
        if (firstVisibleItem == 0) {
            // Is partially shown so we would want to transition the alpha and
            // Y translation.
            if (getHeaderViewsCount() > 0 && getHeader() != null) {
                mCouldBeClosed = true;
                mOverlay.setAlpha(getAlphaValue());
                getHeader().setTranslationY(getTranslateYValue());
            }
        } else {
            mCouldBeClosed = false;
            // Is off screen, don't bother since scrolling up is done naturally
            // if in closed mode.
        }
        if (mScrollDelegate != null) {
            mScrollDelegate.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // Callbacks fire only on a change of state, and the delegate has already seen this event.
        if (isClosed() && !mPreviouslyClosed) {
            if (mClosed != null) {
                mClosed.onClosed();
            }
            mPreviouslyClosed = true;
        } else if (mPreviouslyClosed && !isClosed()) {
            if (mOpened != null) {
                mOpened.onOpened();
            }
            mPreviouslyClosed = false;
        }
    }

    /**
     * Alpha grows with the share of the header height scrolled away. With height 200 and top 100
     * above its recorded value, the share is 0.5, giving (0.5+0.2)*0.5 = 0.35. Fully scrolled away
     * gives 0.6, and no movement gives 0.
     */
    private float getAlphaValue() {
        int top = getHeader().getTop() - mTop;
        int height = getHeader().getHeight();
        float alpha = 0f;

        if (height > 0) {
            alpha = Math.abs(((float) top / height));
        }
        if (alpha > 0.00f) {
            alpha += 0.20f;
            alpha *= 0.5f;
        }
        return alpha;
    }

    /**
     * Equals half the header's displacement. With height 200 and top moved by 100: 200*0.5*0.5 =
     * 50 px downward, so the header moves at half the list's speed. A zero height gives 0.
     */
    private float getTranslateYValue() {
        int top = getHeader().getTop() - mTop;
        int height = getHeader().getHeight();
        float y = 0f;

        if (height > 0) {
            y = Math.abs(((float) top / height));
        }

        return (height * y) * 0.5f;
    }

    /**
     * True when position 0 was visible on the last scroll and the header's top still equals its
     * recorded top, so the translation is zero.
     */
    public boolean isClosed() {
        return mCouldBeClosed && getTranslateYValue() == 0.0f;
    }

    /**
     * Only the first header gets the overlay wrapper and is driven by scrolling; later headers are
     * added unchanged.
     */
    @Override
    public void addHeaderView(View v) {
        if (mHeader == null) {
            addHeaderView(v, true);
        } else {
            addHeaderView(v, false);
        }
    }

    private void addHeaderView(View v, boolean init) {
        if (init) {
            FrameLayout holder = new FrameLayout(getContext());
            ViewGroup.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.setLayoutParams(params);
            holder.addView(v);

            // Added after the header view, so the FrameLayout draws it on top. It starts fully
            // transparent.
            mOverlay = new View(getContext());
            mOverlay.setBackgroundColor(Color.BLACK);
            mOverlay.setAlpha(0.0f);
            mOverlay.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.addView(mOverlay);

            mHeader = holder;

            super.addHeaderView(holder);
        } else {
            super.addHeaderView(v);
        }
    }

    public View getHeader() {
        return mHeader;
    }

    @Override
    public void setSelection(int group) {
        setSelection(group, false);
    }

    /**
     * The selection listener is told before the list moves; passing true skips it. The value goes
     * unchanged to the inherited setSelection.
     */
    public void setSelection(int group, boolean ignoreCallback) {
        if (!ignoreCallback && mSelection != null) {
            mSelection.onSelection(group);
        }
        super.setSelection(group);
    }

    public void setOnSelectorListener(OnSelectionListener listener) {
        mSelection = listener;
    }

    public void close() {
        close(false, 0);
    }

    /**
     * Posted, so it runs after the current layout or scroll work. It clears the overlay and jumps
     * to position 0, notifying the selection listener unless ignoreCallback is true.
     */
    public void close(final boolean ignoreCallback, final int header) {
        // We want to end up at the top of the list and with no visible header
        // view behind it.
        post(new Runnable() {
            @Override
            public void run() {
                mOverlay.setAlpha(0.0f);
                setSelection(0, ignoreCallback);
            }
        });
    }

    public void setOnOpenedListener(OnOpenedListener opened) {
        mOpened = opened;
    }

    public void setOnClosedListener(OnClosedListener closed) {
        mClosed = closed;
    }
}
