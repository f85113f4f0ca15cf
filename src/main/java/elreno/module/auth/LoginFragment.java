/*
 * Form for email and password, plus a forgot-password dialog. Every edit to either field re-checks
 * whether sign-in is possible and reports the result to the listener set by the hosting activity.
 * The password field also shows a length counter through PasswordCounter. The reset dialog is
 * built once in onCreateView. When shown, it prefills the sign-in email and installs its own
 * reset-button handler, so an invalid address keeps the dialog open. The reset outcome arrives
 * through the ResetPasswordCallback methods.
 */
package elreno.module.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melrera.elreno.core.R;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.module.BaseModuleFragment;
import elreno.util.ProfileValidater;
import elreno.view.OnActionBarActionEnabledListener;
import elreno.view.StatusToast;

public class LoginFragment extends BaseModuleFragment implements AuthenticationManager.ResetPasswordCallback {

    private EditText mSigninEmail;
    private EditText mSigninPassword;
    private OnActionBarActionEnabledListener mListener;
    private AlertDialog mForgotPasswordDialog;

    /**
     * One watcher is shared by both fields, since each change needs the same check of both values.
     */
    private TextWatcher mEmptyTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkSignInAvailable();
        }
    };

    private View.OnClickListener mForgotPasswordClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mForgotPasswordDialog is built by initForgotPassword before this listener is
            // attached in onCreateView.
            mForgotPasswordDialog.show();
        }
    };

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_login_fragment, container, false);

        mSigninEmail = (EditText) view.findViewById(R.id.signinEmail);
        mSigninPassword = (EditText) view.findViewById(R.id.signinPassword);
        mSigninEmail.addTextChangedListener(mEmptyTextWatcher);
        mSigninPassword.addTextChangedListener(mEmptyTextWatcher);
        // A second watcher on the password field updates the counter icon independently of the
        // enable check.
        mSigninPassword.addTextChangedListener(new PasswordCounter(mSigninPassword));
        // Must run before the click listener below is attached, so the dialog exists by the time
        // it can be tapped.
        initForgotPassword();
        view.findViewById(R.id.forgotPassword).setOnClickListener(mForgotPasswordClicked);
        return view;
    }

    public String getUserName() {
        return mSigninEmail.getText().toString();
    }

    public String getPassword() {
        return mSigninPassword.getText().toString();
    }

    /**
     * Set by the activity in onPostCreate; edits made before then are not reported, because
     * enableSignIn and disableSignIn skip a null listener.
     */
    public void setOnActionBarActionEnabledListener(OnActionBarActionEnabledListener listener) {
        mListener = listener;
    }

    private void initForgotPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.sign_in_reset_password_title)
            .setMessage(R.string.sign_in_reset_password_instruction);
        final EditText emailField = new EditText(getActivity());
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(emailField);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so an address of only spaces keeps the reset button disabled. The
                // watcher also fires from setText in onShow, after the dialog's buttons exist.
                if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
                    mForgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    mForgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        // No listener is passed here because AlertDialog's built-in button handling dismisses the
        // dialog on click. The real handler is set in onShow so that the dialog can stay open on
        // bad input.
        builder.setPositiveButton(R.string.sign_in_reset_password_action_reset, null);
        builder.setNegativeButton(R.string.sign_in_reset_password_action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        mForgotPasswordDialog = builder.create();
        mForgotPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                String currentEmail = mSigninEmail.getText().toString();
                // Only a non-blank sign-in email is copied in; otherwise the field keeps whatever
                // it held before.
                if (!TextUtils.isEmpty(currentEmail.trim())) {
                    emailField.setText(currentEmail);
                }
                Button resetPassword = mForgotPasswordDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                resetPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Progress is shown before validation and hidden again on the invalid
                        // branch.
                        showProgress();
                        String email = emailField.getText().toString();
                        if (ProfileValidater.isValidEmail(email)) {
                            ElrenoProxy.getInstance().getAuthenticationManager().createPasswordResetRequest(email, LoginFragment.this);
                            // The dialog closes once the request is sent; onPasswordReset or
                            // onPasswordResetError later hides the progress.
                            mForgotPasswordDialog.cancel();
                        } else {
                            hideProgress();
                            showStatusError(R.string.sign_in_email_invalid_email_format);
                        }
                    }
                });
            }
        });
    }

    private void checkSignInAvailable() {
        // The email is trimmed but the password is not, so a password made only of spaces still
        // enables sign-in.
        if (TextUtils.isEmpty(mSigninEmail.getText().toString().trim())) {
            disableSignIn();
        } else if (TextUtils.isEmpty(mSigninPassword.getText().toString())) {
            disableSignIn();
        } else {
            enableSignIn();
        }
    }

    private void enableSignIn() {
        if (mListener != null) {
            mListener.onActionBarActionEnabled(true);
        }
    }

    private void disableSignIn() {
        if (mListener != null) {
            mListener.onActionBarActionEnabled(false);
        }
    }

    @Override
    public void onPasswordReset(boolean success) {
        hideProgress();
        StatusToast.showSuccess(getActivity(), "Password reset request sent!");
    }

    @Override
    public void onPasswordResetError() {
        hideProgress();
        StatusToast.showError(getActivity(), R.string.status_msg_generic_error);
    }
}
