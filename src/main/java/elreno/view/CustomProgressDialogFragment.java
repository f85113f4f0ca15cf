/*
 * Shows a full-screen translucent dialog over a dimmed black backdrop, with an animated loader
 * image centred in it. onCreateDialog builds the window and its ImageView. onStart, which relies
 * on that image view, loads the animation and starts it from a runnable posted to the view.
 */
package elreno.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melrera.elreno.core.R;

public class CustomProgressDialogFragment extends DialogFragment {

    private ImageView mImage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        WindowManager.LayoutParams params;

        mImage = new ImageView(getActivity());

        mImage.setScaleType(ImageView.ScaleType.CENTER);

        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // An alpha of 150 out of 255 leaves the backdrop about 59 percent opaque.
        colorDrawable.setAlpha(150);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(mImage);

        // The window's own attribute object is edited directly so the content fills the screen and
        // is centred.
        params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast needs R.anim.loader_icon to resolve to an AnimationDrawable; any other drawable
        // type throws ClassCastException here.
        final AnimationDrawable loader = (AnimationDrawable) getResources().getDrawable(R.anim.loader_icon);
        mImage.setImageDrawable(loader);

        mImage.post(new Runnable() {
            @Override
            public void run() {
                loader.start();
            }
        });
    }

}
