/*
 * Shows a confirmation dialog for removing the Twitter link from the signed-in account, with the
 * linked Twitter user name in the message. When the user taps Remove, the code reads the account
 * again. It calls the registered listener only if the account has a user or a Facebook connection;
 * otherwise it shows an error toast. The listener is set after construction through
 * setOnTwitterRemovedListener.
 */
package elreno.module.profile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;
import com.melrera.elreno.fan360.account.AccountConnection;

import elreno.ElrenoProxy;
import elreno.view.StatusToast;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class ProfileTwitterChangeDialogFragment extends BaseElrenoDialogFragment {
    /**
     * Interface definition for a callback to be invoked
     * when the user confirms removing the Twitter link.
     */
    public interface OnTwitterRemovedListener {
        /**
         * Called when the user confirms the removal and another login method remains.
         */
        void onTwitterRemoved();
    }

    /**
     * Stays null until a listener is set; the Remove handler checks for null, so with no listener
     * the confirmation has no further effect.
     */
    private OnTwitterRemovedListener mListener;

    public static ProfileTwitterChangeDialogFragment newInstance() {
        return new ProfileTwitterChangeDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstances) {
        super.onCreateDialog(savedInstances);

        // The account is read while the dialog is built so the message can include the Twitter
        // connection's sourceUserName.
        Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
        AccountConnection twitterConnection = account.getTwitter();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.profile_connect_twitter)
                .setMessage(getString(R.string.profile_twitter_dialog_message, twitterConnection.sourceUserName))
                .setNegativeButton(R.string.profile_action_cancel, null)
                .setPositiveButton(R.string.profile_action_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The account is read again at click time instead of reusing the one
                        // captured when the dialog was built.
                        Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
                        // Removal is refused when the account has neither a user nor a Facebook
                        // connection; the error toast is shown and the listener is not called.
                        if (account.user == null && account.getFacebook() == null) {
                            StatusToast.showError(getActivity(), R.string.profile_social_cannot_remove);
                            return;
                        }
                        if (mListener != null) {
                            mListener.onTwitterRemoved();
                        }
                    }
                });

        return builder.create();
    }

    public void setOnTwitterRemovedListener(OnTwitterRemovedListener listener) {
        mListener = listener;
    }
}
