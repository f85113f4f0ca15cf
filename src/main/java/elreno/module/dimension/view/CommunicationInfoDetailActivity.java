/*
 * Supplies the base detail activity with the info layout and the id of the fragment inside it.
 */
package elreno.module.dimension.view;

import com.melrera.elreno.core.R;

public class CommunicationInfoDetailActivity extends BaseCommunicationDetailActivity {
   @Override
   public int getContentResourceID() {
      return R.layout.communication_info_detail_activity;
   }

   @Override
   protected int getFragmentId() {
      return R.id.communicationInfoDetailFragment;
   }
}
