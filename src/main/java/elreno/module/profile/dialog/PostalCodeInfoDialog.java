package elreno.module.profile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.melrera.elreno.core.R;

import elreno.view.dialog.BaseElrenoDialogFragment;

/**
 * Tells the user why the postal code is asked for. OK only closes the dialog.
 */
public class PostalCodeInfoDialog extends BaseElrenoDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstances) {
        super.onCreateDialog(savedInstances);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sign_up_postal_code)
                .setMessage(R.string.sign_up_postal_code_description)
                .setPositiveButton(R.string.dialog_positive_ok, null);

        return builder.create();
    }
}
