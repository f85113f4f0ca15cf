/*
 * Prompts for the account password and checks it through the authentication manager using the
 * account's first username. On success it opens the email change dialog and closes itself. The
 * confirm button is enabled only while more than five characters are entered, tracked through the
 * TextWatcher callbacks. The listener given to this fragment is handed on to the change dialog, so
 * the caller hears of the new email from there.
 */
package elreno.module.profile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.account.AuthenticationRequest;

import elreno.ElrenoProxy;
import elreno.manager.AuthenticationManager;
import elreno.task.TaskError;
import elreno.view.dialog.BaseElrenoDialogFragment;

/**
 * Asks for the account password before the email change dialog is shown.<br/>
 *
 */
public class ProfileEmailAuthDialogFragment extends BaseElrenoDialogFragment implements TextWatcher {

    private EditText mText;
    private Button mPositiveButton;
    /**
     * Created on the first successful authentication and reused if authentication succeeds again.
     */
    private ProfileEmailChangeDialogFragment mEmailChange;
    /**
     * Not used here except to be passed to the change dialog.
     */
    private ProfileEmailChangeDialogFragment.OnProfileEmailChangedListener mListener;

    public ProfileEmailAuthDialogFragment() {
    }

    public static ProfileEmailAuthDialogFragment newInstance() {
        return new ProfileEmailAuthDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        mText = new EditText(getActivity());
        mText.setHint(R.string.profile_password);
        mText.setSingleLine();
        mText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mText.addTextChangedListener(this);

        // The positive button gets a null listener here and its real handler in onResume, because
        // a builder-set handler would dismiss the dialog on every tap, even on a wrong password.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.profile_email_dialog_title)
                .setMessage(R.string.profile_email_dialog_message)
                .setView(mText)
                .setPositiveButton(R.string.profile_action_confirm, null)
                .setNegativeButton(R.string.profile_action_cancel, new DialogInterface.OnClickListener() {
                    // Empty handler: the tap only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final Dialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ProfileEmailAuthDialogFragment.this.showKeyboard(mText);
            }
        });

        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The dialog's buttons exist only once it is shown, so the button is fetched here rather
        // than in onCreateDialog.
        final AlertDialog d = (AlertDialog) getDialog();

        mPositiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
        // The button is enabled only while the password is long enough.
        mPositiveButton.setEnabled(mText.getText().length() > 5);
        mPositiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgress();

                String passwordAttempt = mText.getText().toString();
                AuthenticationRequest request = new AuthenticationRequest();
                request.secret = passwordAttempt;
                // The first entry of the account's username list is sent as the username, and the
                // entered text as the secret.
                request.username = ElrenoProxy.getInstance().getAccountManager().getAccount().user.usernames.get(0).userName;

                // Wrong credentials and other failures both hide progress and keep this dialog
                // open, each with its own message.
                ElrenoProxy.getInstance().getAuthenticationManager().authenticateAccount(request, new AuthenticationManager.AuthenticationCallback() {
                    @Override
                    public void onUnauthorizedError(TaskError taskError) {
                        hideProgress();

                        showStatusError(R.string.profile_bad_login);
                    }

                    @Override
                    public void onAuthenticationError(TaskError error) {
                        hideProgress();

                        showStatusError(R.string.status_msg_generic_error);
                    }

                    @Override
                    public void onAuthenticated() {
                        if (mEmailChange == null) {
                            mEmailChange = ProfileEmailChangeDialogFragment.newInstance();
                        }
                        mEmailChange.setOnProfileEmailChangedListener(mListener);
                        // The change dialog is shown under the tag "emailChange" before this
                        // dialog dismisses itself.
                        mEmailChange.show(getFragmentManager(), "emailChange");
                        ProfileEmailAuthDialogFragment.this.dismiss();
                    }
                }, false);
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: five characters keep the button disabled, a sixth enables it, and deleting back
        // to five disables it again.
        if (s.length() > 5) {
            mPositiveButton.setEnabled(true);
        } else {
            mPositiveButton.setEnabled(false);
        }

    }

    public void setOnProfileEmailChangedListener(ProfileEmailChangeDialogFragment.OnProfileEmailChangedListener listener) {
        mListener = listener;
    }
}
