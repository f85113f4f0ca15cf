/*
 * Shows venue details as a deck of cards inside the layout's fragment container. The deck holds
 * title, image, share and description cards, registered in that order and then finalized. The
 * current venue is read from the shared VenueManager and passed to updateCards after the activity
 * is created and again on every resume, so the cards show the latest loaded venue.
 */
package elreno.module.venue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.venue.Venue;

import elreno.ElrenoProxy;
import elreno.manager.VenueManager;
import elreno.module.venue.view.card.VenueDescriptionCardFragment;
import elreno.module.venue.view.card.VenueImageFragment;
import elreno.module.venue.view.card.VenueShareCardFragment;
import elreno.module.venue.view.card.VenueTitleCardFragment;
import elreno.view.card.TypedCardDeckFragment;

public class VenueInfoFragment extends TypedCardDeckFragment<Venue> {

    private ViewGroup mFragmentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.venue_info_fragment, container, false);
        // Cards are placed in this container through getDefaultCardContainer.
        mFragmentContainer = (ViewGroup) view.findViewById(R.id.fragmentContainer);
        return view;
    }

    @Override
    protected ViewGroup getDefaultCardContainer() {
        return mFragmentContainer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateVenue();
    }

    /**
     * Skips the update only when there is no manager. If the manager has no venue yet, updateCards
     * receives null.
     */
    private void updateVenue() {
        VenueManager manager = ElrenoProxy.getInstance().getVenueManager();

        // Set venue information
        if (manager != null) {
            Venue venue = manager.getVenue();
            updateCards(venue);
        }
    }

    @Override
    public void addCards() {
        createAndRegisterCard(VenueTitleCardFragment.class);
        createAndRegisterCard(VenueImageFragment.class);
        createAndRegisterCard(VenueShareCardFragment.class);
        createAndRegisterCard(VenueDescriptionCardFragment.class);

        // Called after all four cards are registered.
        finalizeCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVenue();
    }
}
