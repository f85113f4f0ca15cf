package elreno.module.multisport.core;

/**
 * Callback for a change to the selected sports in a multisport list.
 */
public interface OnSportSelectionChangedListener {
    void onSportSelectionChanged();
}
