/*
 * Asks for an email address in a dialog and saves it through the account manager as the account's
 * preferred personal email. The positive button's handler is attached in onShow so a click does
 * not auto-dismiss the dialog. Input is checked with ProfileValidater first, and an invalid
 * address shows a format error without any request. A valid address is sent with two callables:
 * the first shows success and cancels the dialog, and the second hides progress and shows a
 * generic error, leaving the dialog open for another try.
 */
package elreno.module.dimension.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.common.Email;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.EmailTypeCode;

import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.util.ProfileValidater;
import elreno.view.Filters;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class VerificationNeedEmailDialog extends BaseElrenoDialogFragment {
    public static VerificationNeedEmailDialog newInstance() {
        return new VerificationNeedEmailDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The input field is created in code and set as the dialog's whole custom view; it is not
        // reused outside this dialog.
        final EditText addEmail = new EditText(getActivity());
        addEmail.setFilters(Filters.getEmailFilters());
        // The text class is combined with the email-address variation so the keyboard is suited to
        // email entry; setSingleLine keeps it to one line.
        addEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addEmail.setSingleLine();
        builder.setView(addEmail);

        builder.setTitle(R.string.user_verification_dialog_title);
        final String name = getString(R.string.brand_team_app_string);
        builder.setMessage(getString(R.string.user_needs_email_dialog, name));
        // A null listener only creates the button; the working handler replaces it in onShow, once
        // getButton can return the shown button.
        builder.setPositiveButton(R.string.user_add_email_positive, null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog addEmailDialog = builder.create();
        addEmailDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button b = addEmailDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Progress is shown before validation, so the invalid branch below must
                        // hide it again right away.
                        showProgress();
                        String email = addEmail.getText().toString();
                        if (ProfileValidater.isValidEmail(email)) {
                            Email emailObject = new Email();
                            // The new email is always typed PERSONAL and marked preferred.
                            emailObject.type = new ReferenceTerm<>(EmailTypeCode.PERSONAL);
                            emailObject.preferred = true;
                            emailObject.email = email;
                            // The first callable shows success and cancels the dialog; the second
                            // hides progress and shows the generic error, and the dialog stays
                            // open.
                            ElrenoProxy.getInstance().getAccountManager().updateEmail(emailObject, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    showStatusSuccess(R.string.user_add_email_success);
                                    dialog.cancel();
                                    return true;
                                }
                            }, new Callable<Boolean>() {
                                @Override
                                public Boolean call() throws Exception {
                                    hideProgress();
                                    showStatusError(R.string.status_msg_generic_error);
                                    return true;
                                }
                            });
                        } else {
                            // Nothing is sent for a malformed address; the dialog stays open with
                            // the entered text so the user can correct it.
                            hideProgress();
                            showStatusError(R.string.sign_in_email_invalid_email_format);
                        }
                    }
                });
            }
        });

        return addEmailDialog;
    }
}
