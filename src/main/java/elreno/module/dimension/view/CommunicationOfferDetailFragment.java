package elreno.module.dimension.view;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.Offer;

import elreno.domain.Action;
import elreno.module.ModuleActivity;
import elreno.module.dimension.ExpirationCountdown;
import elreno.util.CommunicationsUtil;
import elreno.util.LocalizedStringUtil;

/**
 * Detail screen for offers: the shared communication details plus the offer's get/use action, its
 * expiry countdown and links to its instructions and terms.
 */
public class CommunicationOfferDetailFragment extends BaseCommunicationDetailFragment implements ExpirationCountdown {

   private TextView mCommExpired;
   private TextView mCommExpiryDash;
   private TextView mCommExpiry;
   private View mCommTOSGroup;
   private View mCommInstructions;
   private View mCommTOS;
   private View mCommDivider2;

   /**
    * Created once and kept across refreshes, so repeated updates do not start extra timers.
    */
   private CountDownTimer mMinuteTimer;

   @Override
   protected int getFragmentLayoutId() {
      return R.layout.communication_offer_detail_fragment;
   }

   @Override
   protected void afterViewCreated(View view) {
      super.afterViewCreated(view);
      mCommExpired = (TextView) view.findViewById(R.id.communicationDetailExpired);
      mCommExpiryDash = (TextView) view.findViewById(R.id.communicationDetailExpiryDash);
      mCommExpiry = (TextView) view.findViewById(R.id.communicationDetailExpiry);
      mCommTOSGroup = view.findViewById(R.id.communicationDetailTOSGroup);
      mCommInstructions = view.findViewById(R.id.communicationDetailInstructions);
      mCommTOS = view.findViewById(R.id.communicationDetailTOS);
      mCommDivider2 = view.findViewById(R.id.communicationDetailDivider2);

      mCommInstructions.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showInstructionsTerms(CommunicationInstructionsTermsActivity.EXTRA_INSTRUCTIONS,
                    LocalizedStringUtil.getString(((Offer) mCommunication).instructions));
         }
      });
      mCommTOS.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            showInstructionsTerms(CommunicationInstructionsTermsActivity.EXTRA_TERMS,
                    LocalizedStringUtil.getString(((Offer) mCommunication).terms));
         }
      });
   }

   private void showInstructionsTerms(String extra, String text) {
      startActivity(new Intent(getActivity(), CommunicationInstructionsTermsActivity.class).putExtra(extra, text));
   }

   @Override
   public void onDestroyView() {
      if (mMinuteTimer != null) {
         mMinuteTimer.cancel();
      }
      mMinuteTimer = null;
      super.onDestroyView();
   }

   @Override
   public void setCommunication(Communication communication) {
      // Once an offer is shown, a refresh that no longer finds it (used up or expired) only
      // switches to the expired state and keeps the offer.
      if (mCommunication != null && communication == null) {
         setExpired();
         return;
      }
      // Only offers are accepted. Null fails this check too.
      if (!(communication instanceof Offer)) {
         throw new IllegalArgumentException("Communication is not an instance of Offer");
      }

      super.setCommunication(communication);
      Offer offer = (Offer) communication;

      // Each link shows only when the offer has its text; the middle divider only between both.
      boolean hasInstructions = !TextUtils.isEmpty(LocalizedStringUtil.getString(offer.instructions));
      boolean hasTerms = !TextUtils.isEmpty(LocalizedStringUtil.getString(offer.terms));
      mCommInstructions.setVisibility(hasInstructions ? View.VISIBLE : View.GONE);
      mCommTOS.setVisibility(hasTerms ? View.VISIBLE : View.GONE);
      mCommDivider2.setVisibility(hasInstructions && hasTerms ? View.VISIBLE : View.GONE);
      mCommTOSGroup.setVisibility(hasInstructions || hasTerms ? View.VISIBLE : View.GONE);

      // An expired offer gets the expired label and no action.
      if (offer.isExpired()) {
         setExpired();
      } else {
         mCommExpired.setVisibility(View.GONE);
         setAction(Action.currentAction((ModuleActivity) getActivity(), offer));
         setExpiryCountdownTime(offer);
      }
   }

   @Override
   public void setExpired() {
      mCommExpired.setVisibility(View.VISIBLE);
      mCommExpiryDash.setVisibility(View.GONE);
      mCommExpiry.setVisibility(View.GONE);
      clearActions();
      if (mMinuteTimer != null) {
         mMinuteTimer.cancel();
      }
      mMinuteTimer = null;
   }

   @Override
   public void setExpiryCountdownTime(Communication comm) {
      CharSequence countdown = CommunicationsUtil.getCommunicationExpiresString(getActivity(), comm);
      if (!TextUtils.isEmpty(countdown)) {
         mCommExpiryDash.setVisibility(View.VISIBLE);
         mCommExpiry.setVisibility(View.VISIBLE);
         mCommExpiry.setText(countdown);
         if (mMinuteTimer == null) {
            mMinuteTimer = CommunicationsUtil.initExpirationTimer(this, comm);
         }
      } else {
         // No end date: nothing to count down.
         mCommExpiryDash.setVisibility(View.GONE);
         mCommExpiry.setVisibility(View.GONE);
         if (mMinuteTimer != null) {
            mMinuteTimer.cancel();
         }
         mMinuteTimer = null;
      }
   }
}
