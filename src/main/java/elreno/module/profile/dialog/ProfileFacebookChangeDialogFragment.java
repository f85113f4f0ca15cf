/*
 * Confirms removal of the linked Facebook account, naming the linked Facebook user in the message.
 * The dialog does not change the account itself. After checking the account, it only notifies the
 * OnFacebookRemovedListener, which must carry out the removal.
 */
package elreno.module.profile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import elreno.ElrenoProxy;
import elreno.view.StatusToast;
import elreno.view.dialog.BaseElrenoDialogFragment;

/**
 * A dialog to remove the connected Facebook account from the profile.<br/>
 *
 */
public class ProfileFacebookChangeDialogFragment extends BaseElrenoDialogFragment {

    private OnFacebookRemovedListener mListener;

    public ProfileFacebookChangeDialogFragment() {
    }

    public static ProfileFacebookChangeDialogFragment newInstance() {
        return new ProfileFacebookChangeDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The message is built once, at creation, from the Facebook source user name.
        Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.profile_connect_facebook)
                .setMessage(getString(R.string.profile_facebook_dialog_message, account.getFacebook().sourceUserName))
                .setNegativeButton(R.string.profile_action_cancel, null)
                .setPositiveButton(R.string.profile_action_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The account is read again at tap time rather than reusing the one from
                        // creation.
                        Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
                        // Removal is refused with an error toast when the account has no user and
                        // no Twitter link; otherwise only the listener is notified, and nothing
                        // happens if none is set.
                        if (account.user == null && !account.hasTwitter()) {
                            StatusToast.showError(getActivity(), R.string.profile_social_cannot_remove);

                        } else {
                            if (mListener != null) {
                                mListener.onFacebookRemoved();
                            }
                        }
                    }
                });

        return builder.create();
    }

    public void setOnFacebookRemovedListener(OnFacebookRemovedListener listener) {
        mListener = listener;
    }

    public interface OnFacebookRemovedListener {
        public void onFacebookRemoved();
    }

}
