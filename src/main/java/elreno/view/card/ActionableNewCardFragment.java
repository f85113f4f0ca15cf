/*
 * Builds a card holding subclass content, a new-item marker, a relative timestamp and a row of
 * action buttons. createView finds these parts in generic_action_card and inflates the subclass
 * layout into the content area. Actions are kept in a set. Changes made before both the view and
 * the activity exist only mark the rebuild as pending, and createView, onAttach and initialize
 * each retry it.
 */
package elreno.view.card;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import java.util.Date;
import java.util.LinkedHashSet;

import elreno.domain.Action;
import elreno.util.DateFormatUtil;

public abstract class ActionableNewCardFragment<T> extends ListCardFragment<T> implements Actionable {
    private static final long MILLIS_IN_YEAR = 31536000000l;
    private static final long MILLIS_IN_DAY = 86400000l;
    private static final long MILLIS_IN_HOUR = 3600000l;
    private static final long MILLIS_IN_MINUTE = 60000l;

    private LayoutInflater mLayoutInflater;
    /**
     * Keeps actions in the order they were added, and adding one equal to an action already held
     * changes nothing.
     */
    private LinkedHashSet<Action> mActions = new LinkedHashSet<Action>();
    /**
     * Set when the action row changed before it could be rebuilt, and cleared once updateActionUI
     * finishes a rebuild.
     */
    private boolean mPendingUpdateActions;

    private LinearLayout mActionContainer;
    private ViewGroup mContentContainer;
    private ImageView mNewCardIndicator;
    private ViewGroup mCardTimestampContainer;
    private TextView mCardTimestamp;
    private boolean mNew;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.generic_action_card,container,false);
        mNewCardIndicator = (ImageView)view.findViewById(R.id.newCardIndicator);
        mContentContainer = (ViewGroup)view.findViewById(R.id.cardContent);
        mActionContainer = (LinearLayout)view.findViewById(R.id.cardActions);
        mCardTimestamp = (TextView)view.findViewById(R.id.cardTimestamp);
        mCardTimestampContainer = (ViewGroup)view.findViewById(R.id.cardTimestampContainer);

        if (setContentView() != 0) {
            inflater.inflate(setContentView(),mContentContainer);
        }

        if (mPendingUpdateActions) {
            updateActionUI();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (mPendingUpdateActions) {
            updateActionUI();
        }
    }



    @Override
    protected void initialize() {
        // Retried here as well because the activity may still have been missing when createView
        // ran.
        if (mPendingUpdateActions) {
            updateActionUI();
        }
    }

    protected int setContentView() {
        return 0;
    }

    @Override
    public void setContentView(int layoutId) {
        // Adds to whatever the content container already holds rather than replacing it, and needs
        // createView to have run first.
        LayoutInflater.from(getActivity()).inflate(layoutId, mContentContainer);
    }

    /**
     * Set the current timestamp for when the content was created.
     * @param created
     */
    public void setTimestamp(Date created) {
        // Does nothing until createView has found the timestamp views.
        if (created == null || mCardTimestamp == null || mCardTimestampContainer == null) return;

        mCardTimestampContainer.setVisibility(View.VISIBLE);
        Date now = new Date();

        // A created time in the future gives a negative difference, which falls into the just-now
        // case.
        long difference = now.getTime() - created.getTime();

        int resId = 0;
        String base = "";

        if (difference < MILLIS_IN_MINUTE) {
            resId = R.string.communication_timestamp_just_now;
        } else if (difference < MILLIS_IN_HOUR) { // less than an hour ago
            // Integer division truncates, so 150000 ms gives base "2" followed by the minutes
            // string.
            base = String.valueOf(difference/MILLIS_IN_MINUTE);
            resId = R.string.communication_timestamp_minutes;
        } else if (difference < MILLIS_IN_DAY) { // less than a day ago
            base = String.valueOf(difference/MILLIS_IN_HOUR);
            resId = R.string.communication_timestamp_hours;
        } else if (difference < MILLIS_IN_YEAR){ // less than a year ago
            // From one day up to a year the text is only the short date, since resId stays 0 and
            // nothing is appended.
            base = DateFormatUtil.getShortDate(getActivity(), created);
        } else {
            base = String.valueOf(difference/MILLIS_IN_YEAR);
            resId = R.string.communication_timestamp_years_ago;
        }

        String fromResource = "";
        if (resId != 0) {
            fromResource = getResources().getString(resId);
        }

        mCardTimestamp.setText((new StringBuilder(base)).append(fromResource).toString());
    }

    /**
     * When the content is not new, set new to false
     * @param isNew
     */
    public void setNew(boolean isNew) {
        // The marker is shown only on a change from not new to new. It must already exist, so this
        // needs createView to have run.
        if (isNew && !mNew) {
            mNewCardIndicator.setVisibility(View.VISIBLE);
        }

        if (!isNew) {
            mNewCardIndicator.setVisibility(View.GONE);
        }

        mNew = isNew;
    }

    /**
     * Is the card new
     * @return
     */
    public boolean isNew() {
        if (mNewCardIndicator != null) {
            return mNewCardIndicator.getVisibility() == View.VISIBLE;
        }
        return mNew;
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void addAction(Action action) {
        mActions.add(action);
        updateActionUI();
    }

    @Override
    public void setAction(Action action) {
        // Clearing first turns this into a replace, and null leaves no actions and hides the row.
        mActions.clear();

        if (action != null)
            addAction(action);
        else
            clearActions();
    }

    @Override
    public void clearActions() {
        mActions.clear();
        updateActionUI();
    }

    private void updateActionUI() {
        // Without the container or an activity the rebuild waits, and the flag lets createView,
        // onAttach or initialize run it later.
        if (mActionContainer == null || getActivity() == null) {
            mPendingUpdateActions = true;
            return;
        }

        // Rows are rebuilt from mActions every time, so repeated calls never duplicate buttons.
        mActionContainer.removeAllViews();

        if (mActions == null || mActions.isEmpty()) {
            mActionContainer.setVisibility(View.GONE);
        }
        else {
            if (mLayoutInflater == null)
                mLayoutInflater = LayoutInflater.from(getActivity());

            mActionContainer.setVisibility(View.VISIBLE);
            for (Action action : mActions) {
                View view = createActionUI(action);
                mActionContainer.addView(view);
            }
        }

        mPendingUpdateActions = false;
    }

    private View createActionUI(Action action) {
        // card_action is shared with ActionableCardView: its button carries this card's action.
        View row = mLayoutInflater.inflate(R.layout.card_action, mActionContainer, false);
        TextView view = (TextView)row.findViewById(R.id.cardActionBtn);

        // A positive resource id is used; otherwise the plain name string is shown.
        if (action.getNameResId() > 0)
            view.setText(action.getNameResId());
        else
            view.setText(action.getName());

        view.setOnClickListener(action.getClickAction());

        return row;
    }
}
