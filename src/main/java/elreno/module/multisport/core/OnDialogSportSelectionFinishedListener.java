package elreno.module.multisport.core;

import com.melrera.elreno.fan360.organization.OrganizationRelationship;

import java.util.List;

/**
 * Callback for a sport selection dialog that has finished, with the sports picked.
 */
public interface OnDialogSportSelectionFinishedListener {
    void onDialogSportSelectionFinished(List<OrganizationRelationship> selection);
}
