package elreno.view.card;

import android.support.v4.app.Fragment;

/**
 * Callback for a card fragment whose view has just been created.
 */
public interface OnViewCreatedListener {
    void onViewCreated(Fragment fragment);
}
