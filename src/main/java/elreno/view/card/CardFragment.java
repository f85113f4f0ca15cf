package elreno.view.card;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.melrera.elreno.core.R;

import elreno.OS;

/**
 * Holds one data item of type T. setData stores only valid data, and only when there is none yet
 * or shouldUpdate agrees. initialize runs in onActivityCreated if data is already set, or from
 * setData once a view exists.
 */
public abstract class CardFragment<T> extends BaseCardFragment<T> implements ViewTreeObserver.OnGlobalLayoutListener {
    private T mData;
    private View mInternalView;

    /**
     * Creates the view through createView() and, unless the view is a card view container,
     * listens for its layout to set the top margin.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInternalView = createView(inflater, container, savedInstanceState);

        if (!isCardViewContainer()) {
            // Container cards draw their own inset. Other cards get a one-shot listener that
            // restores the top margin after the first layout.
            mInternalView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        return mInternalView;
    }

    /**
     * Create the view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Is the card view internally a card view container? Default to return true.
     *
     * @return
     */
    protected boolean isCardViewContainer() {
        return true;
    }

    public boolean canDismiss() {
        return false;
    }

    protected void onDismiss() {
    }

    /**
     * Clears the card margins, hides the view unless {@link #startVisible()} returns true, and
     * calls {@link #initialize()} only if data has already been set via {@link #setData(Object)}.
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears all margins; for non-container cards, onGlobalLayout later puts back only the top
        // margin.
        if (getView() != null && getView().getLayoutParams() != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
            params.topMargin = 0;  // Avoid the repeated margins in the card view.
            params.bottomMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
        }

        // Hide the view unless it should start visible
        if (!startVisible() && getView() != null) {
            getView().setVisibility(View.GONE);
        }

        // Without data, initialize waits for the first valid setData.
        if (getData() != null) {
            initialize();
        }
    }

    /**
     * Whether the view starts visible. Override if you reveal it at some other point in time
     *
     * @return
     */
    public boolean startVisible() {
        return false;
    }

    @Override
    public final boolean setData(T data) {
        if (isValidObject(data)) {
            // The first valid data is always accepted; later data only when shouldUpdate returns
            // true.
            if (!isValidObject(getData()) || shouldUpdate(getData(), data)) {
                mData = data;

                // If the fragment attached, then re-initialize
                if (getView() != null) {
                    initialize();
                    return true;
                }
            }
        } else {
            // We couldn't set a valid object
            if (getView() != null) {
                // Invalid data hides the card but keeps any previously stored data.
                getView().setVisibility(View.GONE);
            }
        }

        return false;
    }

    /**
     * Identify if the data you are trying to set is valid for this Fragment. Null values are NEVER
     * valid values.
     *
     * @return
     */
    protected abstract boolean isValidObject(T data);

    /**
     * Determine if a new set data should update a Fragment. isValidObject will always return true
     * on an incoming data.
     *
     * @param newData
     * @return
     */
    protected abstract boolean shouldUpdate(T oldData, T newData);

    /**
     * Initialize whatever parts of the fragment need to be initialized.  You can call this as many
     * times as you wish.
     */
    protected abstract void initialize();

    /**
     * Get the data that's currently set.
     *
     * @return
     */
    public final T getData() {
        return mData;
    }

    /**
     * The view has been fully initialized. Now specify if we want to set the top margin so that it
     * will properly layout in the deck fragment
     */
    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        if (getView() != null && getView().getLayoutParams() != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
            // Only the top margin is restored; the others stay at the 0 set in onActivityCreated.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.card_top_margin);

            if (OS.hasJellyBeanLevel16()) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    /**
     * Get the internal view for this card.  This can be overridden by setting the content view.
     */
    public View getInternalView() {
        return mInternalView;
    }

    /**
     * Set the content view for the card (Optional).
     *
     * @param layout
     */
    public void setContentView(int layout) {
        // Requires an existing ViewGroup view. The new layout is added alongside the current
        // children, and getInternalView then returns it.
        ViewGroup container = (ViewGroup) getView();
        mInternalView = LayoutInflater.from(getActivity()).inflate(layout, container, false);
        container.addView(mInternalView);
    }
}
