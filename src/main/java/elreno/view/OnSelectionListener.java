package elreno.view;

/**
 * Callback for a sliding header list that is about to move to a group.
 */
public interface OnSelectionListener {
    void onSelection(int group);
}
