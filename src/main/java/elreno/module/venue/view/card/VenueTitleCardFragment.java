/*
 * Venue title card: it shows a brand venue logo chosen by resource name and the venue's primary
 * address, and when the venue has a website alias it makes the whole card open that site. The
 * container is tagged with the venue id, so the logo is rebuilt only when the venue changes or
 * nothing was added. The card updates only when both venues have a primary address and those
 * addresses differ.
 */
package elreno.module.venue.view.card;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.venue.Venue;

import elreno.util.CommonUtil;
import elreno.util.MultisportUtil;
import elreno.view.card.CardFragment;

public class VenueTitleCardFragment extends CardFragment<Venue> implements View.OnClickListener{
    private TextView venueAddress;
    private String mWebsite;
    private View mView;
    private FrameLayout mVenueNameContainer;

	///////////////////////////////////////////////////////////////////////////////////////////
    // Overridables
	///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean startVisible() {
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_view_venue_title, container, false);
        // Kept so setVenueLink can attach the click listener to the whole card.
        mView = view;
        venueAddress = (TextView)view.findViewById(R.id.venueAddress);
        mVenueNameContainer = (FrameLayout)view.findViewById(R.id.venueTitleContainer);
        return view;
    }

    @Override
    protected void initialize() {
        Venue venue = getData();

        // Rebuild the venue logo only when the container is empty or shows another venue
        if (mVenueNameContainer != null && (mVenueNameContainer.getChildCount() == 0 || mVenueNameContainer.getTag() == null || !mVenueNameContainer.getTag().equals(venue.id))) {
            // The tag is set even when no logo is found, but the container then stays empty, so
            // the next initialize tries again.
            mVenueNameContainer.removeAllViews();
            mVenueNameContainer.setTag(venue.id);
            Resources resources = getContext().getResources();
            int resId = resources.getIdentifier(MultisportUtil.getContextualFileName("brand_venue_logo", null), "drawable", getActivity().getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so no logo view is added.
            if (resId > 0) {
                ImageView logoView = new ImageView(getActivity());
                logoView.setImageResource(resId);
                mVenueNameContainer.addView(logoView);
            }
        }

        setVenueAddress(venue);

        setVenueLink(venue);
    }

    @Override
    protected boolean shouldUpdate(Venue oldValue, Venue newValue) {
        boolean shouldUpdate = false;

        // A venue gaining or losing its address returns false; only two differing addresses
        // trigger an update.
        if (    (oldValue.hasPrimaryAddress() && newValue.hasPrimaryAddress())
                &&  (!newValue.getPrimaryAddress().equals(oldValue.getPrimaryAddress()))
                ) {
                shouldUpdate = true;
        }

        return shouldUpdate;
    }

    @Override
    protected boolean isValidObject(Venue object) {
        return object != null;
    }

    @Override
    public void onClick(View view) {
        // Reached only while mWebsite is non-empty, since setVenueLink removes the listener
        // otherwise.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebsite));
        getActivity().startActivity(browserIntent);
    }

	///////////////////////////////////////////////////////////////////////////////////////////
    // Methods
	///////////////////////////////////////////////////////////////////////////////////////////

    public void setVenueAddress(Venue venue) {
        if (!venue.hasPrimaryAddress() ) {
            // An empty string clears any address left from a previous venue.
            setVenueAddress("");
        }
        else {
            setVenueAddress(CommonUtil.parseAddress(venue.getPrimaryAddress()));
        }
    }

    public void setVenueAddress(String address) {
        venueAddress.setText(address);
    }

    public void setVenueLink(Venue venue) {
        if (venue.hasWebsiteAlias()) {
            setVenueLink(venue.getWebsiteAlias().value);
        }
        else {
            // Passing an empty string removes the click listener set for an earlier venue.
            setVenueLink("");
        }

    }

    /**
     * Needs createView to have run first, since mView is set there.
     */
    public void setVenueLink(String website) {
        mWebsite = website;
        if (!TextUtils.isEmpty(website)) {
            mView.setOnClickListener(this);
        }
        else {
            mView.setOnClickListener(null);
        }
    }
}
