/*
 * Hosts a communication detail fragment for subclasses that give its id. parseExtras stores the
 * Communication parcelable from the launch extras, onPostCreate finds the fragment and hands it
 * that communication, and update forwards refreshes to the fragment.
 */
package elreno.module.dimension.view;

import android.os.Bundle;

import com.melrera.elreno.fan360.communications.Communication;

import elreno.module.ModuleActivity;

public abstract class BaseCommunicationDetailActivity extends ModuleActivity {

   public static final String EXTRA_COMMUNICATION = "Communication";

   private Communication mCommunication;
   private BaseCommunicationDetailFragment mDetailFragment;

   @Override
   public void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      mDetailFragment = (BaseCommunicationDetailFragment) getSupportFragmentManager().findFragmentById(getFragmentId());
      // If no extra was parsed, mCommunication is still null here, and the fragment's
      // setCommunication throws IllegalArgumentException on null.
      mDetailFragment.setCommunication(mCommunication);
   }

   protected abstract int getFragmentId();

   @Override
   public void parseExtras(Bundle extras) {
      super.parseExtras(extras);
      if (extras != null && extras.containsKey(EXTRA_COMMUNICATION)) {
         mCommunication = extras.getParcelable(EXTRA_COMMUNICATION);
      }
   }

   @Override
   public void update() {
      mDetailFragment.update();
   }
}
