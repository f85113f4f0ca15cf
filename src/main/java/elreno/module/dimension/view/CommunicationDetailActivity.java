/*
 * Single-screen host for CommunicationDetailFragment. parseExtras stores the Communication
 * parcelable found under COMMUNICATION. onPostCreate looks up the fragment in
 * communication_detail_activity and passes it that communication. update forwards refreshes to the
 * fragment.
 */
package elreno.module.dimension.view;

import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Communication;

import elreno.module.ModuleActivity;

@Deprecated
public class CommunicationDetailActivity extends ModuleActivity {
   public static final String COMMUNICATION = "Communication";

   private CommunicationDetailFragment mCommunicationDetailFragment;
   private Communication mCommunication;

   @Override
   public int getContentResourceID() {
      return R.layout.communication_detail_activity;
   }

   @Override
   public void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      mCommunicationDetailFragment = (CommunicationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.communicationDetailFragment);
      // The launching intent is expected to carry COMMUNICATION, because the fragment's first
      // setCommunication reads fields of the value it receives.
      mCommunicationDetailFragment.setCommunication(mCommunication);
   }

   @Override
   public void parseExtras(Bundle extras) {
      super.parseExtras(extras);
      if (extras != null && extras.containsKey(COMMUNICATION)) {
         mCommunication = extras.getParcelable(COMMUNICATION);
      }
   }

   @Override
   public void update() {
      mCommunicationDetailFragment.update();
   }


}
