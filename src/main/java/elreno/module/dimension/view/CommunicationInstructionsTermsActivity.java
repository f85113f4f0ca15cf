/*
 * Shows either instructions or terms text from the launch extras in
 * CommunicationInstructionsTermsFragment, and titles the action bar to match. parseExtras stores
 * both strings. onPostCreate then passes the first non-empty one to the fragment, with
 * instructions taking precedence over terms.
 */
package elreno.module.dimension.view;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;

import com.melrera.elreno.core.R;

import elreno.module.ModuleActivity;

public class CommunicationInstructionsTermsActivity extends ModuleActivity {

   public static final String EXTRA_INSTRUCTIONS = "CommunicationInstructions";
   public static final String EXTRA_TERMS = "CommunicationTerms";

   private String mInstructions;
   private String mTerms;

   @Override
   public int getContentResourceID() {
      return R.layout.communication_instructions_terms_activity;
   }

   @Override
   public void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Stays empty when neither string is set, which leaves the action bar title unchanged.
      String title = "";
      CommunicationInstructionsTermsFragment fragment = (CommunicationInstructionsTermsFragment) getSupportFragmentManager().findFragmentById(R.id.communicationInstructionsTermsFragment);
      if (!TextUtils.isEmpty(mInstructions)) {
         fragment.setInstructions(mInstructions);
         title = getResources().getString(R.string.communication_detail_instructions);
      } else if (!TextUtils.isEmpty(mTerms)){
         fragment.setTermsAndConditions(mTerms);
         title = getResources().getString(R.string.communication_detail_terms);
      }

      // Update Action Bar Title
      ActionBar ab = getActionBar();
      if (ab != null && title.length() > 0) {
         ab.setDisplayShowTitleEnabled(true);
         ab.setTitle(title);
      }
   }

   @Override
   public void parseExtras(Bundle extras) {
      super.parseExtras(extras);
      if (extras != null && extras.containsKey(EXTRA_INSTRUCTIONS)) {
         mInstructions = extras.getString(EXTRA_INSTRUCTIONS);
      }
      if (extras != null && extras.containsKey(EXTRA_TERMS)) {
         mTerms = extras.getString(EXTRA_TERMS);
      }
   }
}
