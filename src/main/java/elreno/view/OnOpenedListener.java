package elreno.view;

/**
 * Callback for a sliding header list whose header has been opened.
 */
public interface OnOpenedListener {
    void onOpened();
}
