package elreno.view;

/**
 * Callback for a sliding header list whose header has been closed.
 */
public interface OnClosedListener {
    void onClosed();
}
