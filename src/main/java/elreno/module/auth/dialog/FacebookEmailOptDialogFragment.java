/*
 * Shows a yes/no dialog for one account; "yes" sets the account's optedIn flag and sends the
 * account to the account manager. Progress stays visible until one of two callbacks passed to
 * updateAccount runs: the first hides progress and dismisses the dialog, and the second only hides
 * progress, leaving the dialog open. Whenever the dialog is dismissed, the caller's dismiss
 * listener is told after the base class has handled it.
 */
package elreno.module.auth.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class FacebookEmailOptDialogFragment extends BaseElrenoDialogFragment {
    private DialogInterface.OnDismissListener mListener;

    private Account mAccount;


    public FacebookEmailOptDialogFragment() {
        super();
    }

    /**
     * The account and listener are kept only in plain fields, not in the fragment's arguments, so
     * a recreated fragment starts with both null; onCreateDialog and onDismiss handle that.
     */
    public static FacebookEmailOptDialogFragment newInstance(Account newAccount, DialogInterface.OnDismissListener listener) {
        FacebookEmailOptDialogFragment dialogFragment = new FacebookEmailOptDialogFragment();

        dialogFragment.setAccount(newAccount);
        dialogFragment.setOnDismissListener(listener);
        return dialogFragment;
    }

    private void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mListener = listener;
    }

    private void setAccount(Account account) {
        mAccount = account;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // A dialog recreated after rotation has lost the account it was given, so it takes a copy of
        // the signed-in account again.
        if (mAccount == null) {
            mAccount = ElrenoProxy.getInstance().getAccountManager().getAccount().clone();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sign_up_facebook_dialog_title);
        builder.setMessage(getString(R.string.sign_up_facebook_dialog_message, getString(R.string.brand_team_name)));

        // A null listener still lets the negative button close the dialog, because AlertDialog
        // dismisses on any button click; nothing else happens on "no".
        builder.setNegativeButton(R.string.sign_up_action_no, null);
        builder.setPositiveButton(R.string.sign_up_action_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress();
                // The flag is set on mAccount before the request, so if the update does not go
                // through, mAccount already holds optedIn = true and a second "yes" sends the same
                // state again.
                mAccount.optedIn = true;
                // Of the two callables, the first hides progress and dismisses the dialog, and the
                // second hides progress only; each returns true.
                ElrenoProxy.getInstance().getAccountManager().updateAccount(mAccount, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        hideProgress();
                        dialog.dismiss();
                        return true;
                    }
                }, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        hideProgress();
                        return true;
                    }
                });
            }
        });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener may be null when the fragment was recreated, because it is not restored.
        if (mListener != null) mListener.onDismiss(dialog);
    }
}
