/*
 * Declares a ListView that hands a pull past its top to a single listener instead of applying that
 * over-scroll.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * This ListView fires a listener when over-scrolled at the top
 *
 */
public class OverScrollListView extends ListView {

    public interface OnOverScrollTopListener {
        void onOverScrollTop();
    }

    private OnOverScrollTopListener mTopListener;

    public OverScrollListView(Context context) {
        super(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Fires only with a listener set, the first item at position 0, and scrollY either
        // negative or clamped at exactly 0; otherwise normal handling runs. When it fires, super
        // is skipped, so the list does not move.
        if ((scrollY >= 0 && (!clampedY || scrollY != 0)) || this.getFirstVisiblePosition() != 0 || mTopListener == null) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        } else {
            // fire listener as soon as overscrolling begins
            mTopListener.onOverScrollTop();
        }
    }

    public void setOnOverScrollTopListener(OnOverScrollTopListener listener) {
        mTopListener = listener;
    }

    public void removeOnOverScrollTopListeners(){
        mTopListener = null;
    }

}
