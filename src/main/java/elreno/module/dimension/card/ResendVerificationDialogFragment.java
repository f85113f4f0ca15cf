/*
 * Shows the signed-in account's preferred email in a dialog whose positive button asks the account
 * service to resend the verification email. The button's handler is attached in onShow, replacing
 * AlertDialog's auto-dismiss, so the dialog stays open while the request runs. When the request
 * succeeds, a success status is shown and the dialog is cancelled. When it fails, a generic error
 * is shown and the dialog stays open for another try; progress is hidden in onComplete.
 */
package elreno.module.dimension.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import elreno.ElrenoProxy;
import elreno.domain.EmptyResponse;
import elreno.manager.ServiceManager;
import elreno.service.ServiceCallback;
import elreno.task.TaskError;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class ResendVerificationDialogFragment extends BaseElrenoDialogFragment {
    public static ResendVerificationDialogFragment newInstance() {
        return new ResendVerificationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.user_verification_dialog_title);
        // The account is read from the account manager each time the dialog is built; the message
        // uses its preferred email and the app-name string.
        final Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
        final String email = account.getPreferredEmail().email;
        final String name = getString(R.string.brand_team_app_string);
        builder.setMessage(getString(R.string.user_verification_dialog, email, name));
        // A null listener here only creates the button; the real click handler is set in onShow so
        // a click does not auto-dismiss the dialog.
        builder.setPositiveButton(R.string.user_verification_dialog_resend, null);
        // The empty listener does nothing, and AlertDialog's default dismiss still closes the
        // dialog on cancel.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog verifyDialog = builder.create();
        verifyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton is only usable once the dialog is shown, which is why the handler is
                // attached inside onShow and not after create().
                Button b = verifyDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProgress();
                        ServiceManager.getDefault().getAccountService().resendVerificationEmail(new ServiceCallback<EmptyResponse>() {
                            @Override
                            public void onSuccess(EmptyResponse response) {
                                showStatusSuccess(R.string.user_verification_resend_success);
                                // Only success closes the dialog; the error path leaves it open.
                                if (dialog != null)
                                    dialog.cancel();
                            }

                            @Override
                            public boolean handleAnyError(TaskError error) {
                                // It returns true after showing the generic error; the dialog
                                // stays open so the user can press resend again.
                                showStatusError(R.string.status_msg_generic_error);
                                return true;
                            }

                            @Override
                            public void onComplete() {
                                // Progress is hidden here rather than in onSuccess or
                                // handleAnyError.
                                hideProgress();
                            }
                        });
                    }
                });
            }
        });
        return verifyDialog;
    }
}
