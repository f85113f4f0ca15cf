/*
 * Card with Facebook and Twitter links for a venue. The Facebook URL is resolved to a page id
 * through an asynchronous Graph API request, and that link becomes clickable only once the request
 * completes; the Twitter link is clickable as soon as it is set. A click opens the Facebook app by
 * page id when possible, and otherwise opens the stored URL through an ACTION_VIEW intent.
 */
package elreno.module.venue.view.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.venue.Venue;

import elreno.view.card.CardFragment;

public class VenueShareCardFragment extends CardFragment<Venue> implements View.OnClickListener {
    private TextView venueFacebookShare;
    private TextView venueTwitterShare;
    /**
     * Filled from the Graph response; it stays null when the response or its graph object is
     * missing, and clicks then fall back to the URL.
     */
    private String mFacebookId;
    private String mFacebook;
    private String mTwitter;

	///////////////////////////////////////////////////////////////////////////////////////////
    // Overridables
	///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_view_venue_share, container, false);
        venueFacebookShare = (TextView)view.findViewById(R.id.venueFacebookShare);
        venueTwitterShare = (TextView)view.findViewById(R.id.venueTwitterShare);
        return view;
    }

    @Override
    protected void initialize() {
        Venue venue = getData();

        setFacebook(venue);

        setTwitter(venue);

        getView().setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean shouldUpdate(Venue oldValue, Venue newValue) {
        return true;
    }

    @Override
    protected boolean isValidObject(Venue object) {
        boolean isValid = false;

        if (object != null
                && object.aliases != null && !object.aliases.isEmpty()){
            // A venue needs a non-empty alias list and at least one Facebook or Twitter alias.
            isValid = object.hasFacebookAlias() || object.hasTwitterAlias();
        }

        return isValid;
    }
	///////////////////////////////////////////////////////////////////////////////////////////
    // Methods
	///////////////////////////////////////////////////////////////////////////////////////////

    public void setFacebook(Venue venue) {
        if (venue.hasFacebookAlias()) {
            setFacebook(venue.getFacebookAlias().value);
        }
    }

    private void setFacebook(String facebook) {
        if (!TextUtils.isEmpty(facebook)) {

            this.mFacebook = facebook;
            // The Graph path is the last URL segment, not the full URL.
            Request request = Request.newGraphPathRequest(null, parseUsername(facebook), new Request.Callback() {
                public void onCompleted(Response response) {
                    if (response != null && response.getGraphObject() != null) {
                        mFacebookId = (String) response.getGraphObject().getProperty("id");
                    }
                    // The listener is set even when the lookup fails, so the link becomes
                    // clickable once the request completes and opens the URL instead of the app.
                    venueFacebookShare.setOnClickListener(VenueShareCardFragment.this);
                }
            });
            request.setVersion("");
            request.executeAsync();
        }
    }

    public void setTwitter(Venue venue) {
        if (venue.hasTwitterAlias()) {
            setTwitter(venue.getTwitterAlias().value);
        }
    }

    public void setTwitter(String twitter) {
        if (!TextUtils.isEmpty(twitter)) {

            this.mTwitter = twitter;
            // A click opens this value directly as a URI.
            venueTwitterShare.setOnClickListener(this);

        }

    }

    /**
     * Drops one trailing slash, then returns the text after the last slash: "a/b/venue/" gives
     * "venue", and a string with no slash is returned whole.
     */
    private String parseUsername(String url) {
        if (url.lastIndexOf("/") == url.length() - 1) {
            url = url.substring(0, url.length() - 1);
        }
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    @Override
    public void onClick(View view) {
        Context context = getActivity();
        int id = view.getId();
        if (id == R.id.venueFacebookShare){
            if(!TextUtils.isEmpty(mFacebookId)) {
                try {
                    // getPackageInfo throws when the Facebook app is missing, and the catch then
                    // opens the stored URL instead; the same catch also covers a failure to start
                    // the app intent.
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + mFacebookId));
                    context.startActivity(facebookIntent);
                } catch (Exception e) {
                    //facebook is not installed.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mFacebook)));
                }
            }
            else {
                // Without a page id, the stored URL is opened by whatever app handles it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mFacebook)));
            }
        }
        else if (id == R.id.venueTwitterShare){
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mTwitter)));
        }
    }
}
