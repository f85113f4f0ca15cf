package elreno.view;

/**
 * Lets a form fragment tell its activity whether the action-bar action may be used.
 */
public interface OnActionBarActionEnabledListener {
    void onActionBarActionEnabled(boolean enabled);
}
