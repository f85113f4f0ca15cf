/*
 * Adds offer instructions and terms to the shared communication detail view, each shown or hidden
 * by its own toggle, plus an expired warning. onCreateView inflates the layout and binds the views
 * through afterViewCreated, so setCommunication and setExpired must come after that. A new offer
 * replaces the shown one only if none was set before or the new one is non-null and not expired;
 * otherwise the screen switches to expired.
 */
package elreno.module.dimension.offer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Communication;
import com.melrera.elreno.fan360.communications.Offer;

import elreno.domain.Updatable;
import elreno.manager.BaseNotificationManager;
import elreno.manager.CommunicationsManager;
import elreno.module.dimension.view.CommunicationDetailFragment;
import elreno.util.LocalizedStringUtil;
import elreno.view.card.Actionable;

@Deprecated
public class OfferDetailFragment extends CommunicationDetailFragment implements CompoundButton.OnCheckedChangeListener, Actionable,
        BaseNotificationManager.OnLoadedListener<CommunicationsManager>, Updatable {
    ToggleButton mOfferInstructionsToggle;
    ToggleButton mOfferTermsToggle;
    TextView mOfferInstructions;
    TextView mOfferTerms;
    TextView mOfferExpiredWarning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.offer_detail_fragment, container, false);
        // Binds the toggles and text views, which setInstructions, setTerms and setExpired then
        // rely on.
        afterViewCreated(view);
        return view;
    }

    @Override
    protected void afterViewCreated(View view) {
        super.afterViewCreated(view);

        mOfferInstructionsToggle = (ToggleButton) view.findViewById(R.id.offerInstructionsToggle);
        mOfferTermsToggle = (ToggleButton) view.findViewById(R.id.offerTermsToggle);
        mOfferInstructions = (TextView) view.findViewById(R.id.offerInstructions);
        mOfferTerms = (TextView) view.findViewById(R.id.offerTerms);
        mOfferExpiredWarning = (TextView) view.findViewById(R.id.offerExpiredWarning);

        mOfferInstructionsToggle.setOnCheckedChangeListener(this);
        mOfferTermsToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both toggles share this listener, so the button id decides which text to show or hide.
        int id = buttonView.getId();
        if (id == R.id.offerInstructionsToggle) {
            if (isChecked) {
                mOfferInstructions.setVisibility(View.VISIBLE);
            } else {
                mOfferInstructions.setVisibility(View.GONE);
            }
        } else if (id == R.id.offerTermsToggle) {
            if (isChecked) {
                mOfferTerms.setVisibility(View.VISIBLE);
            } else {
                mOfferTerms.setVisibility(View.GONE);
            }
        }
    }

    public void setInstructions(String instructions) {
        mOfferInstructions.setText(instructions);
    }

    public void setTerms(String terms) {
        mOfferTerms.setText(terms);
    }

    @Override
    public void setCommunication(Communication communication) {
        // The cast requires the communication to be an Offer; any other subtype throws
        // ClassCastException.
        Offer offer = (Offer) communication;
        // The expired check applies only once a communication is already set; on the first call
        // the given offer is always shown.
        if (getCommunication() != null && (offer == null || offer.isExpired())) {
            setExpired();
        } else {
            super.setCommunication(offer);
            setInstructions(LocalizedStringUtil.getString(offer.instructions));
            setTerms(LocalizedStringUtil.getString(offer.terms));
        }
    }

    @Override
    public void setExpired() {
        super.setExpired();
        // Shows the offer's own warning in addition to whatever the base expired state changes.
        mOfferExpiredWarning.setVisibility(View.VISIBLE);
    }
}
