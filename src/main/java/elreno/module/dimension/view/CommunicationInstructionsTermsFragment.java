/*
 * Holds one TextView that shows either instructions or terms. Both setters write the same view, so
 * the last call wins. The view is looked up in afterViewCreated, so the setters need onCreateView
 * to have run first.
 */
package elreno.module.dimension.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrera.elreno.core.R;

import elreno.module.BaseModuleFragment;

public class CommunicationInstructionsTermsFragment extends BaseModuleFragment  {

   protected TextView mCommInstructionsTerms;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.communication_instructions_terms_fragment, parent, false);
      afterViewCreated(view);
      return view;
   }

   protected void afterViewCreated(final View view) {
      mCommInstructionsTerms = (TextView) view.findViewById(R.id.communicationInstructionsTermsText);
   }

   public void setInstructions(String instructions) {
      mCommInstructionsTerms.setText(instructions);
   }

   public void setTermsAndConditions(String termsAndConditions) {
      mCommInstructionsTerms.setText(termsAndConditions);
   }

}
