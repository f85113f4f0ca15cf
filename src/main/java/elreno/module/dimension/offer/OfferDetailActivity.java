/*
 * Hosts an OfferDetailFragment declared in its layout and passes it the offer read from the launch
 * extras. parseExtras must store the offer before onPostCreate passes it on, and update calls are
 * forwarded to the fragment.
 */
package elreno.module.dimension.offer;

import android.os.Bundle;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.communications.Offer;

import elreno.module.ModuleActivity;

@Deprecated
public class OfferDetailActivity extends ModuleActivity {
    /**
     * Extras key under which the offer arrives as a Parcelable.
     */
    public final static String OFFER = "offer";

    private Offer offer;
    OfferDetailFragment offerDetailFragment;


    public int getContentResourceID() {
        return R.layout.offer_detail_activity;
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment is looked up here, after creation, so the offer can be handed over.
        offerDetailFragment = (OfferDetailFragment) getSupportFragmentManager().findFragmentById(R.id.offerDetailFragment);
        offerDetailFragment.setCommunication(offer);
    }

    @Override
    public void parseExtras(Bundle extras) {
        super.parseExtras(extras);
        if (extras != null && extras.containsKey(OFFER)) {
            offer = extras.getParcelable(OFFER);
        }
    }


    @Override
    public void update() {
        offerDetailFragment.update();
    }

}
