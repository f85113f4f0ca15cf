/*
 * Specializes the base detail fragment for InformationalMessage. It accepts only that type,
 * ignores a null refresh after the first display, and gives every shown message the info-message
 * action.
 */
package elreno.module.dimension.view;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.InformationalMessage;

import elreno.domain.Action;

public class CommunicationInfoDetailFragment extends BaseCommunicationDetailFragment {

   @Override
   protected int getFragmentLayoutId() {
      return R.layout.communication_info_detail_fragment;
   }

   @Override
   public void setCommunication(Communication communication) {
      // A refresh that no longer finds the shown message keeps the current display.
      if (mCommunication != null && communication == null) {
         return;
      }
      // This check also rejects null on the first call, because instanceof is false for null.
      if (!(communication instanceof InformationalMessage)) {
         throw new IllegalArgumentException("Communication is not an instance of InformationalMessage");
      }

      super.setCommunication(communication);
      setAction(Action.getInfoMessageAction((InformationalMessage) communication, null));
   }


}
