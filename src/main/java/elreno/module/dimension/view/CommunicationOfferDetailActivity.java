/*
 * Supplies the base detail activity with the offer layout and the id of the fragment inside it.
 */
package elreno.module.dimension.view;

import com.melrera.elreno.core.R;

public class CommunicationOfferDetailActivity extends BaseCommunicationDetailActivity {
   @Override
   public int getContentResourceID() {
      return R.layout.communication_offer_detail_activity;
   }

   @Override
   protected int getFragmentId() {
      return R.id.communicationOfferDetailFragment;
   }
}
