/*
 * Collects the current and a new password and keeps save enabled only while the current one is
 * non-empty and the new one passes the length check. It then sends a change request through the
 * authentication manager, with this fragment as the callback. Both fields' text watchers and
 * onResume feed checkFieldsComplete, which needs the positive button fetched in onResume. The
 * dialog closes only through onPasswordChanged, which forwards the success flag to the
 * OnPasswordChangedListener. Error and wrong-password results keep the dialog open with a message.
 */
package elreno.module.profile.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.Account;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.module.auth.PasswordCounter;
import elreno.util.ProfileValidater;
import elreno.view.Filters;
import elreno.view.dialog.BaseElrenoDialogFragment;

public class ProfilePasswordChangeDialogFragment extends BaseElrenoDialogFragment implements AuthenticationManager.ChangePasswordCallback {

    private OnPasswordChangedListener mListener;
    /**
     * Set in onResume once the dialog's buttons exist; checkFieldsComplete writes its enabled
     * state.
     */
    private View mButtonPositive;
    private TextView mOldPassword;
    private TextView mNewPassword;

    public ProfilePasswordChangeDialogFragment() {

    }

    public static ProfilePasswordChangeDialogFragment newInstance() {
        return new ProfilePasswordChangeDialogFragment();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated without a parent because the builder places the form inside the dialog.
        LinearLayout passwordForm = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_password_change_form, null, false);

        mOldPassword = (TextView) passwordForm.findViewById(R.id.oldPassword);
        mOldPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFieldsComplete();
            }
        });

        mNewPassword = (TextView) passwordForm.findViewById(R.id.newPassword);
        // Only the new password gets the shared password filters; the current password is taken as
        // typed.
        mNewPassword.setFilters(Filters.getPasswordFilters());
        mNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkFieldsComplete();
            }
        });
        // A PasswordCounter watcher is attached to the new password alongside the completeness
        // check.
        mNewPassword.addTextChangedListener(new PasswordCounter(mNewPassword));

        builder.setTitle(R.string.profile_change_password_option);
        builder.setView(passwordForm);

        builder.setNegativeButton(R.string.profile_action_cancel, null);
        // The save button gets no listener here; onResume replaces the handler so a failed or
        // rejected save does not dismiss the dialog.
        builder.setPositiveButton(R.string.profile_action_save, null);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                showKeyboard(mOldPassword);
            }
        });

        return dialog;
    }

    /**
     * Passes only a non-empty value that ProfileValidater accepts by length.
     */
    protected boolean validatePassword(TextView password) {
        String value = password.getText().toString();
        return !TextUtils.isEmpty(value) && ProfileValidater.isValidPasswordLength(value);
    }

    /**
     * Example: a current password "a" with a new password that fails the length check disables
     * save, and it enables once the new one passes. An empty current password always disables
     * save.
     */
    protected void checkFieldsComplete() {
        String oldPassword = mOldPassword.getText().toString();
        if (!TextUtils.isEmpty(oldPassword) && validatePassword(mNewPassword)) {
            mButtonPositive.setEnabled(true);
        } else {
            mButtonPositive.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final AlertDialog d = (AlertDialog) getDialog();

        mButtonPositive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        // Run once here so the button starts in the right state, e.g. disabled when both fields
        // are empty.
        checkFieldsComplete();
        mButtonPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Identical current and new passwords are rejected locally with a message, before
                // any request is sent.
                if (!TextUtils.isEmpty(mOldPassword.getText().toString()) && mOldPassword.getText().toString().equals(mNewPassword.getText().toString())) {
                    showStatusError(R.string.profile_password_dialog_same);

                } else {
                    Account account = ElrenoProxy.getInstance().getAccountManager().getAccount();
                    showProgress();
                    // The account id and the current and new passwords are sent; the outcome
                    // arrives through the ChangePasswordCallback methods below.
                    ElrenoProxy.getInstance().getAuthenticationManager().changePassword(account.id, mOldPassword.getText().toString(),
                            mNewPassword.getText().toString(), ProfilePasswordChangeDialogFragment.this);
                }
            }
        });

    }

    @Override
    public void onPasswordChanged(boolean success) {
        hideProgress();
        ProfilePasswordChangeDialogFragment.this.dismiss();
        if (mListener != null) {
            mListener.onPasswordChanged(success);
        }
    }

    @Override
    public void onPasswordChangedError() {
        hideProgress();

        // A generic failure keeps the dialog and the entered text so the user can retry.
        showStatusError(R.string.profile_password_dialog_update_failed);
    }

    @Override
    public void onPasswordInvalid() {
        hideProgress();
        // The current password was rejected; the dialog stays open for correction.
        showStatusError(R.string.profile_password_dialog_wrong_password);
    }

    public void setOnPasswordChangeListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public interface OnPasswordChangedListener {
        public void onPasswordChanged(boolean success);
    }

}
