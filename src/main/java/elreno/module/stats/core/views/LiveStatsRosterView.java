/*
 * AdapterView that places each roster item at absolute pixel coordinates derived from the item's
 * percentage x and y strings, over a background chosen by the subclass. A one-time global layout
 * listener learns the width, sets the height from the subclass's width-to-height ratio and derives
 * per-percent scales. onLayout places nothing until those scales exist. When the adapter reports
 * new data, existing children are detached and handed back to the adapter's getView as convert
 * views. addView then measures and positions each child itself.
 */
package elreno.module.stats.core.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.melrera.fan360.PlayerPositionMetadata;
import com.melrera.elreno.module.stats.core.R;

import java.util.ArrayList;
import java.util.List;

import elreno.OS;
import elreno.module.stats.core.livestats.LiveStatsRosterPlayerAdapter;

public abstract class LiveStatsRosterView extends AdapterView<LiveStatsRosterPlayerAdapter>
        implements ViewTreeObserver.OnGlobalLayoutListener {
    private LiveStatsRosterPlayerAdapter mAdapter;
    private LiveStatsDataSetObserver mDataSetObserver;
    /**
     * Cached adapter count, refreshed by the data set observer and used by getCount and the
     * placement loop.
     */
    private int mItemCount;

    /**
     * Pixels per percentage point on each axis, so a width of 500 gives an xScale of 5. Both stay
     * zero until onGlobalLayout runs.
     */
    private float xScale;
    private float yScale;
    /**
     * Player marker size in pixels. Half of it is subtracted from each offset so a child is
     * centred on its coordinate.
     */
    private int size;
    /**
     * Holds detached children only during one onLayout pass. It is emptied at the end of that pass
     * and in setAdapter.
     */
    private List<View> recyclableViews = new ArrayList<View>();
    public boolean mDataChanged;

    public LiveStatsRosterView (Context context) {
        this(context, null);
    }

    public LiveStatsRosterView (Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LiveStatsRosterView (Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        size = context.getResources().getDimensionPixelSize(R.dimen.stats_core_lineup_player_size);
        // Registered here and removed in onGlobalLayout once a positive width is known.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.setBackgroundResource(getBackgroundResource());
    }

    protected abstract float getTopPercentageViewWidth();

    protected abstract float getWidthHeightRatio();

    protected abstract int getBackgroundResource();

    @Override
    public LiveStatsRosterPlayerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int deprecated) {

    }

    @Override
    public void setAdapter (LiveStatsRosterPlayerAdapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        recyclableViews.clear();

        mAdapter = adapter;
        if (mAdapter != null) {
            mItemCount = mAdapter.getCount();
            mDataSetObserver = new LiveStatsDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mDataChanged = true;
        }
        requestLayout();
    }

    @Override
    public void removeView(View view) {
        // removeViewInLayout removes the child without requesting another layout.
        removeViewInLayout(view);
    }

    @Override
    public void addView(View child, int index) {

        final PlayerPositionMetadata item = mAdapter.getItem(index);
        child.setTag(item);

        ViewGroup.LayoutParams params = child.getLayoutParams();

        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring unspecified lets the child take its own wanted size, and its position comes
        // from the percentage offsets rather than from layout params.
        child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        int left = getLeftOffset(item);
        int top = getTopOffset(item);
        child.layout(left, top, left + childWidth, top + childHeight);
        // The final true suppresses a layout request, which matters because this runs inside
        // onLayout.
        addViewInLayout(child, index, params, true);

    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(xScale == 0 || yScale== 0) { // Reliant on OnGlobalLayoutListener understanding screen dimensions
          return;
        }

        if (mAdapter != null) {
            // After a data change, every current child is collected for reuse and then detached.
            // Without a change, existing children stay and only items lacking a tagged child are
            // added.
            if (this.getChildCount() > 0 && mDataChanged) {
                for (int i = 0; i < this.getChildCount(); i++) {
                    View v = getChildAt(i);
                    recyclableViews.add(v);
                }
            }

            if (mDataChanged) {
                detachAllViewsFromParent();
            }

            for (int i = 0; i < getCount(); i++) {
                final PlayerPositionMetadata item = mAdapter.getItem(i);
                // Detached children are no longer found here, so after a change every item gets a
                // child, recycled from the front of the list while any remain.
                View v = this.findViewWithTag(item);
                if (v == null) {
                    if (recyclableViews.size() > 0) {
                        v = recyclableViews.get(0);
                        recyclableViews.remove(v);
                    }
                    View child = mAdapter.getView(i, v, this);
                    this.addView(child, i);
                }

            }

        }
        // The flag resets even when there is no adapter. Clearing the list drops any child not
        // reused in this pass instead of keeping it for later passes.
        mDataChanged = false;
        recyclableViews.clear();

        this.invalidate();
    }

    @SuppressLint ("NewApi")
    @Override
    public void onGlobalLayout() {
        //as soon as we know how wide we are, adjust height to fit
        if (this.getWidth() > 0) {
            int width = this.getWidth();
            // For example, a width of 1000 and a ratio of 1.5 give a height of 666 after
            // truncation, an xScale of 10 and a yScale of 6.66.
            int height = (int) (width / getWidthHeightRatio());
            LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);

            xScale = (width / 100f);
            yScale = (height / 100f);
            // removeOnGlobalLayoutListener exists from API 16, while older levels only have
            // removeGlobalOnLayoutListener. Removing the listener means later width changes do not
            // recompute the height or the scales.
            if (OS.hasJellyBeanLevel16()) {
                this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    /**
     * onChanged marks the data as changed and re-reads the count. onInvalidated only zeroes the
     * count, so existing children stay attached while placement loops over no items.
     */
    private class LiveStatsDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            mDataChanged = true;
            mItemCount = getAdapter().getCount();

            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mItemCount = 0;
            requestLayout();
        }
    }

    private int getTopOffset(PlayerPositionMetadata item) {

        // A null or non-numeric y string makes parseFloat throw. For example, y "50" with a yScale
        // of 6 and a size of 40 gives 300 - 20 = 280.
        float top = Float.parseFloat(item.y);
        return (int) ((yScale * top) - (size / 2));

    }

    private int getLeftOffset(PlayerPositionMetadata item) {
        float left = Float.parseFloat(item.x);
        float top = Float.parseFloat(item.y);
        // The usable width fraction grows linearly from the top width percentage at y 0 to 1 at y
        // 100, and percentageDiff centres that narrower band. For example, with a width of 1000, a
        // top fraction of 0.5, x "50", y "0" and a size of 40: 10*50*0.5 - 20 + 250 = 480, which
        // is the centre minus half the marker.
        float percentageX = ((1 - getTopPercentageViewWidth()) * top / 100.0f) + getTopPercentageViewWidth();

        float percentageDiff = ((1 - percentageX) / 2);

        return (int) ((xScale * left * percentageX) - (size / 2 )+ (getWidth() * percentageDiff));

    }

}
