/*
 * Builds a multi-choice dialog for choosing push notification subscriptions. newInstance first
 * stores and sorts the offered subscriptions, then marks which of them are already active; that
 * order matters because the checked array is built by index over the sorted list. Three structures
 * share one index: mSubscriptions, mSubscriptionNames and mSubscriptionsChecked. Each tap updates
 * the working selection and keeps the End Of Game and End Of Period items linked, and Save passes
 * that selection to the listener. The Save button is disabled whenever nothing is selected.
 */
package elreno.module.profile.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.enums.PushSubscriptionTypeCode;
import com.melrera.elreno.fan360.push.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elreno.OS;
import elreno.util.LocalizedStringUtil;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class PushSettingsDialog extends BaseElrenoDialogFragment {
    /**
     * The offered subscriptions in sorted order. An item's position here is its row index in the
     * dialog list.
     */
    private List<Subscription> mSubscriptions;
    /**
     * The working selection. Taps in the dialog change it, and Save passes this same list object
     * to the listener.
     */
    private List<Subscription> mCurrentSubscriptions;
    /**
     * The checked state for each row, parallel to mSubscriptions. It is the array handed to
     * setMultiChoiceItems.
     */
    private boolean[] mSubscriptionsChecked;
    private CharSequence[] mSubscriptionNames;
    /**
     * Stays null until the dialog is shown, because the button only exists then; the click handler
     * checks for null before using it.
     */
    private Button mButtonPositive;
    private OnPushSettingsUpdatedListener mListener;
    /**
     * Puts subscriptions in a fixed order by key: STARTING_LINEUP, START_OF_EVENT, END_OF_PERIOD,
     * END_OF_GAME, SCORING_PLAYS, COMMUNICATION, and then every other key alphabetically.
     */
    private Comparator<Subscription> mSortSubscriptions = new Comparator<Subscription>() {
        @Override
        public int compare(Subscription lhs, Subscription rhs) {
            // A pair is treated as equal when either subscription has no name or an empty key, so
            // those items are not moved relative to each other.
            if ((lhs.name == null || rhs.name == null) ||
                TextUtils.isEmpty(lhs.name.key) || TextUtils.isEmpty(rhs.name.key)) {
                return 0;
            }

            int val;
            String lhsKey = lhs.name.key;
            String rhsKey = rhs.name.key;

            // The keys are checked in priority order, and the first match decides the result. For
            // example, lhs END_OF_GAME against rhs SCORING_PLAYS fails the first six tests,
            // matches lhs END_OF_GAME, and gives -1, so End Of Game sorts first.
            val = (lhsKey.equals(PushSubscriptionTypeCode.STARTING_LINEUP.toString()))
                    ? -1
                    : (rhsKey.equals(PushSubscriptionTypeCode.STARTING_LINEUP.toString()))
                            ? 1
                            : (lhsKey.equals(PushSubscriptionTypeCode.START_OF_EVENT.toString()))
                                ? -1
                                : (rhsKey.equals(PushSubscriptionTypeCode.START_OF_EVENT.toString()))
                                        ? 1
                                        : (lhsKey.equals(PushSubscriptionTypeCode.END_OF_PERIOD.toString()))
                                            ? -1
                                            : (rhsKey.equals(PushSubscriptionTypeCode.END_OF_PERIOD.toString()))
                                                    ? 1
                                                    : (lhsKey.equals(PushSubscriptionTypeCode.END_OF_GAME.toString()))
                                                        ? -1
                                                        : (rhsKey.equals(PushSubscriptionTypeCode.END_OF_GAME.toString()))
                                                                ? 1
                                                                : (lhsKey.equals(PushSubscriptionTypeCode.SCORING_PLAYS.toString()))
                                                                    ? -1
                                                                    : (rhsKey.equals(PushSubscriptionTypeCode.SCORING_PLAYS.toString()))
                                                                            ? 1
                                                                            : (lhsKey.equals(PushSubscriptionTypeCode.COMMUNICATION.toString()))
                                                                                ? -1
                                                                                : (rhsKey.equals(PushSubscriptionTypeCode.COMMUNICATION.toString()))
                                                                                        ? 1
                                                                                        : lhsKey.compareTo(rhsKey);

            return val;
        }
    };

    /**
     * setAvailableSubscriptions has to run before setCurrentSubscriptions, because the checked
     * array is sized and indexed from the sorted available list.
     */
    public static PushSettingsDialog newInstance(List<Subscription> subs, List<Subscription> currentSubs) {
        PushSettingsDialog dialog = new PushSettingsDialog();
        dialog.setAvailableSubscriptions(subs);
        dialog.setCurrentSubscriptions(currentSubs);

        return dialog;
    }

    public PushSettingsDialog() {
        super();
    }

    public void setOnPushSettingsUpdatedListener(OnPushSettingsUpdatedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances) {
        // The dialog is built from fields that newInstance has already filled; a dialog created
        // with the no-argument constructor alone has no items and no checked array.
        AlertDialog dialog = new AlertDialog
                .Builder(getActivity())
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // The listener receives the live working list, including any
                            // dependency changes made by earlier taps.
                            mListener.onPushSettingsUpdated(mCurrentSubscriptions);
                        }
                    }
                })
                .setTitle("Manage Notifications")
                .setMultiChoiceItems(mSubscriptionNames,
                        mSubscriptionsChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The index "which" is a row position, so it maps straight into
                                // the sorted mSubscriptions list.
                                Subscription sub = mSubscriptions.get(which);
                                if (!isChecked) {
                                    // Removal is matched with Subscription.equals, the same test
                                    // setCurrentSubscriptions uses.
                                    mCurrentSubscriptions.remove(sub);
                                } else {
                                    mCurrentSubscriptions.add(sub);
                                }

                                // A change to the linked item updates three things: the selection
                                // list, the visible row through the ListView, and the backing
                                // checked array. This keeps the screen and the stored state from
                                // drifting apart.
                                if (sub.name.key.equals(PushSubscriptionTypeCode.END_OF_GAME.toString()) && !isChecked) {
                                    // End Of Period depends on End Of Game, so unchecking End Of Game also unchecks End Of Period.
                                    Subscription s = getSubscriptionFromListByKey(PushSubscriptionTypeCode.END_OF_PERIOD.toString(), mCurrentSubscriptions);
                                    if (s != null) {
                                        mCurrentSubscriptions.remove(s);
                                        int idx = mSubscriptions.indexOf(s);
                                        ((AlertDialog) dialog).getListView().setItemChecked(idx, false);
                                        mSubscriptionsChecked[idx] = false;
                                    }
                                } else if (sub.name.key.equals(PushSubscriptionTypeCode.END_OF_PERIOD.toString()) && isChecked) {
                                    // End Of Period depends on End Of Game, so checking End Of Period also checks End Of Game.
                                    Subscription s = getSubscriptionFromListByKey(PushSubscriptionTypeCode.END_OF_GAME.toString(), mSubscriptions);
                                    if (s != null && !mCurrentSubscriptions.contains(s)) {
                                        mCurrentSubscriptions.add(s);
                                        int idx = mSubscriptions.indexOf(s);
                                        ((AlertDialog) dialog).getListView().setItemChecked(idx, true);
                                        mSubscriptionsChecked[idx] = true;
                                    }
                                }

                                // The tapped row's own state is recorded after the linked item is
                                // handled, so both entries in the array match what the list shows.
                                mSubscriptionsChecked[which] = isChecked;

                                // Save stays enabled only while at least one subscription is
                                // selected. For example, unchecking the last selected row leaves
                                // the list size at 0, which disables Save.
                                if (mCurrentSubscriptions.size() == 0 && mButtonPositive != null) {
                                    mButtonPositive.setEnabled(false);
                                } else {
                                    if (mButtonPositive != null) {
                                        mButtonPositive.setEnabled(true);
                                    }
                                }
                            }
                        })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @TargetApi(16)
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                // Tint the check marks and disable the 'Save' button if the list has no items
                ListView lv = dialog.getListView();
                if (lv != null) {
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        View child = lv.getChildAt(i);
                        // getCheckMarkDrawable needs API 16, so older devices keep the default
                        // check mark color. Material rows show the box as a start drawable and
                        // have no check mark, so they keep theirs too.
                        if (child instanceof CheckedTextView && OS.hasJellyBeanLevel16()
                                && ((CheckedTextView) child).getCheckMarkDrawable() != null) {
                            ((CheckedTextView) child).getCheckMarkDrawable().setColorFilter(
                                    getResources().getColor(R.color.call_to_action_color),
                                    PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
                // The positive button is captured here because AlertDialog creates its buttons
                // only when the dialog is shown.
                mButtonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // When the list has no rows to show, there is nothing to save, so Save starts
                // disabled.
                if (lv == null || lv.getChildCount() == 0) {
                    mButtonPositive.setEnabled(false);
                }
            }
        });

        return dialog;
    }

    /**
     * Copies the given active subscriptions and builds a true/false array that follows the sorted
     * offered list. For example, offered [A, B, C] and active [C] give [false, false, true]. A
     * null or empty active list leaves every entry false.
     */
    private void setCurrentSubscriptions(List<Subscription> subs) {
        mCurrentSubscriptions = new ArrayList<>();
        if (subs != null) {
            mCurrentSubscriptions.addAll(subs);
        }

        boolean[] activeSubs = null;
        if (mSubscriptions != null) {
            activeSubs = new boolean[mSubscriptions.size()];
        }

        // This uses mSubscriptions without a null check. That relies on setAvailableSubscriptions
        // having already set it to a non-null list.
        if (!mSubscriptions.isEmpty() &&
                (mCurrentSubscriptions != null && !mCurrentSubscriptions.isEmpty())) {
            for (int i = 0; i < mSubscriptions.size(); i++) {
                Subscription sub = mSubscriptions.get(i);
                boolean checking = false;
                for (Subscription currSub : mCurrentSubscriptions) {
                    // Matching uses Subscription.equals, so an active subscription counts only if
                    // it equals one of the offered items.
                    if (sub.equals(currSub)) {
                        checking = true;
                        break;
                    }
                }
                activeSubs[i] = checking;
            }
        }

        mSubscriptionsChecked = activeSubs;
    }

    /**
     * Copies and sorts the offered subscriptions, then builds the row labels in the same order. A
     * null input gives an empty list and an empty label array.
     */
    private void setAvailableSubscriptions(List<Subscription> subs) {
        mSubscriptions = new ArrayList<>();
        if (subs != null) {
            mSubscriptions.addAll(subs);
        }

        Collections.sort(mSubscriptions, mSortSubscriptions);

        CharSequence[] subscriptions = new CharSequence[mSubscriptions.size()];
        for (int i = 0; i < mSubscriptions.size(); i++) {
            Subscription sub = mSubscriptions.get(i);
            // A subscription with no name leaves a null label at its index, so the label array
            // still has the same length as mSubscriptions.
            if (sub.name != null) {
                subscriptions[i] = LocalizedStringUtil.getString(sub.name.displays);
            }
        }

        mSubscriptionNames = subscriptions;
    }

    /**
     * Returns the first subscription in subList whose name key equals the given key. It returns
     * null for an empty key, a null or empty list, or when nothing matches.
     */
    private Subscription getSubscriptionFromListByKey(String key, List<Subscription> subList) {
        Subscription result = null;
        if (!TextUtils.isEmpty(key) && subList != null && !subList.isEmpty()) {
            for (Subscription val : subList) {
                if (val.name != null && val.name.key != null && val.name.key.equals(key)) {
                    result = val;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Callback that receives the selection when the user taps Save.
     */
    public interface OnPushSettingsUpdatedListener {
        void onPushSettingsUpdated(List<Subscription> updatedSubscriptionList);
    }
}
