/*
 * Collects a new email address, validates it locally, and adds it to the account as an EMAIL-type
 * username through the account manager. The save button's handler is replaced in onResume, so the
 * dialog stays open on invalid input or a failed request; only success dismisses it. After
 * success, the registered OnProfileEmailChangedListener, if any, receives the new address.
 */
package elreno.module.profile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Username;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

import java.util.concurrent.Callable;

import elreno.ElrenoProxy;
import elreno.util.ProfileValidater;
import elreno.view.Filters;
import elreno.view.dialog.BaseElrenoDialogFragment;

/**
 * A dialog to change the email address of the account.<br/>
 *
 */
public class ProfileEmailChangeDialogFragment extends BaseElrenoDialogFragment implements DialogInterface.OnShowListener {
    private EditText mEmail;
    private Button mButtonPositive;
    private OnProfileEmailChangedListener mListener;

    public ProfileEmailChangeDialogFragment() {
    }

    public static ProfileEmailChangeDialogFragment newInstance() {
        return new ProfileEmailChangeDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        mEmail = new EditText(getActivity());
        // The email input type selects the keyboard, and the shared email filters constrain the
        // typed text before validation runs.
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmail.setSingleLine();
        mEmail.setFilters(Filters.getEmailFilters());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.profile_email_dialog_title)
                .setMessage(R.string.profile_email_change_dialog_message)
                .setView(mEmail)
                .setPositiveButton(R.string.profile_action_save, null)
                .setNegativeButton(R.string.profile_action_cancel, null);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);

        return dialog;
    }

    public void setOnProfileEmailChangedListener(OnProfileEmailChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        final AlertDialog d = (AlertDialog) getDialog();
        // Buttons are available only once the dialog is showing, which is why this happens in
        // onResume.
        mButtonPositive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        mButtonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String emailString = mEmail.getText().toString();

                // On invalid input the error is shown on the field, focus moves to it, and nothing
                // is sent.
                if (!ProfileValidater.isValidEmail(emailString)) {
                    mEmail.setError(getString(R.string.profile_invalid_email));
                    mEmail.requestFocus();

                } else {
                    showProgress();

                    Username username = new Username();
                    username.type = new ReferenceTerm<>(UsernameTypeCode.EMAIL);
                    username.userName = emailString;

                    // The first callable runs on success and the second on failure; both hide the
                    // progress indicator first.
                    ElrenoProxy.getInstance().getAccountManager().addUsernameToAccount(username, new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            hideProgress();

                            if (mListener != null) {
                                // The listener is told before the dialog dismisses, and receives
                                // the address exactly as typed.
                                mListener.onProfileEmailChanged(emailString);
                            }
                            ProfileEmailChangeDialogFragment.this.dismiss();
                            return Boolean.TRUE;
                        }
                    }, new Callable<Boolean>() {

                        @Override
                        public Boolean call() throws Exception {
                            hideProgress();

                            // Any failure is reported as an email conflict on the field, and the
                            // dialog stays open for another try.
                            mEmail.setError(getString(R.string.profile_email_conflict));
                            mEmail.requestFocus();
                            return Boolean.TRUE;
                        }
                    });
                }

            }
        });

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Focus is requested so the keyboard opens on the email field.
        mEmail.requestFocus();
        showKeyboard(mEmail);
    }

    public interface OnProfileEmailChangedListener {
        public void onProfileEmailChanged(String newEmail);
    }

}
