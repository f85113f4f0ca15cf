package elreno.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melrera.elreno.core.R;

/**
 * Custom pager is the same as a normal view pager except that it has
 * @link{#setBezelSwipeOnly} which will determine if the touches will be edge gestures
 * or if normal touches are allowed
 */
public class CustomViewPager extends ViewPager {

    private boolean mBezelSwipeOnly = false;
    private int mEdgeSize = 0;

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Width in pixels of the strip along each side edge where swipes are accepted.
        mEdgeSize = getContext().getResources().getDimensionPixelOffset(R.dimen.custom_view_pager_edge_touch_size);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if (!mBezelSwipeOnly) {
            result = super.onInterceptTouchEvent(event);
        } else {
            // This is the screen width, not the pager's, so the right-edge test assumes the pager
            // spans the full screen.
            final int viewWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // && binds tighter than ||. The single-pointer rule therefore applies only to the left
            // edge, and the right edge accepts any pointer count.
            if (Math.abs(viewWidth - event.getX()) <= mEdgeSize ||
                    event.getX() <= mEdgeSize && event.getPointerCount() == 1) {
                try {
                    result = super.onInterceptTouchEvent(event);
                } catch (Exception e) {
                    result = false;
                }
            }
        }

        return result;
    }

    public void setBezelSwipeOnly(boolean bezelSwipeOnly) {
        mBezelSwipeOnly = bezelSwipeOnly;
    }
}
