/*
 * Shows the current venue on a Google MapView with a marker and an open info window. Tapping the
 * info window starts turn-by-turn navigation. The venue comes from the shared VenueManager, either
 * right away in onResume or later through onLoaded, and goes to setVenue. setVenue uses two flags
 * to choose between first-time map setup and just moving the marker. Every lifecycle callback that
 * MapView needs is forwarded to it.
 */
package elreno.module.venue;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melrera.elreno.core.R;
import com.melrera.elreno.fan360.venue.Venue;

import elreno.ElrenoProxy;
import elreno.manager.BaseNotificationManager;
import elreno.manager.VenueManager;
import elreno.module.BaseModuleFragment;
import elreno.util.CommonUtil;
import elreno.util.LocalizedStringUtil;

public class VenueDirectionsFragment extends BaseModuleFragment implements BaseNotificationManager.OnLoadedListener<VenueManager> {

    /**
     * Set once the MapView has received onCreate; before that, setVenue only stores the venue.
     */
    private boolean mAfterViews = false;
    /**
     * Set once a GoogleMap was obtained and the click listener attached; after that, setVenue only
     * refreshes the marker.
     */
    private boolean mInitialized = false;
    private Venue mVenue;
    private MapView mMap;
    private GoogleMap mGoogle;
    private MarkerOptions mOptions;
    private Marker mMarker;

    /**
     * Kept from onCreate because the MapView is created later in onCreateView, and it must be
     * given that state.
     */
    private Bundle mSavedInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.venue_directions_fragment, container, false);
        mMap = (MapView)view.findViewById(R.id.map);

        afterViews();

        return view;
    }

    private void afterViews() {
        mMap.onCreate(mSavedInstance);
        mAfterViews = true;
    }

    private void init() {
        // getMap can return null. In that case nothing is set up, mInitialized stays false, and
        // the next setVenue tries again.
        mGoogle = mMap.getMap();

        if (mGoogle != null) {
            mGoogle.getUiSettings().setCompassEnabled(false);
            mGoogle.getUiSettings().setZoomControlsEnabled(false);
            initializeGoogle();
            if (mVenue != null) {
                initVenue();
            }
        }
    }

    private void initializeGoogle() {
        mInitialized = true;
        mGoogle.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The navigation query is the localized venue name, a space, then the parsed
                // primary address, all URI-encoded. It reads mVenue when tapped, so it follows the
                // latest venue.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(
                        LocalizedStringUtil.getString(mVenue.name) + " " + CommonUtil.parseAddress(mVenue.getPrimaryAddress()))));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // No installed app handles the navigation URI.
                    showStatusError(R.string.venue_directions_google_maps_error);
                }
            }
        });
    }

    public void setVenue(Venue venue) {
        mVenue = venue;

        // Both branches need the map view; calls that arrive before onCreateView only record the
        // venue.
        if (mAfterViews) {
            if (!mInitialized) {
                init();
            }
            else {
                initVenue();
            }
        }
    }

    private void initVenue() {
        // MapsInitializer is run before CameraUpdateFactory is used in initVenueMarker.
        int result = MapsInitializer.initialize(this.getActivity());
        if (result != ConnectionResult.SUCCESS) {
            showStatusError(R.string.status_msg_generic_error);
        }

        initVenueMarker();
    }

    private void initVenueMarker() {
        // The same MarkerOptions object is reused. Each call replaces the previous marker on the map.
        if (mOptions == null) {
            mOptions = new MarkerOptions();
        }

        // A venue without a location leaves the existing marker and camera as they are.
        if (mVenue != null && mVenue.location != null) {
            LatLng position = new LatLng(mVenue.location.latitude, mVenue.location.longitude);
            mOptions.position(position);
            mOptions.title(LocalizedStringUtil.getString(mVenue.name));
            mOptions.snippet(CommonUtil.parseAddress(mVenue.getPrimaryAddress()));
            if (mMarker != null) {
                // The old marker is removed first so that only one venue marker is on the map.
                mMarker.remove();
            }
            mMarker = mGoogle.addMarker(mOptions);
            mMarker.showInfoWindow();

            // Zoom level 15 centred on the venue.
            mGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstance = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();

        // MapView needs its resume forwarded before the venue may be applied below.
        mMap.onResume();

        VenueManager manager = ElrenoProxy.getInstance().getVenueManager();
        Venue venue = null;
        if (manager != null) {
            venue = manager.getVenue();
        }
        // The venue is not loaded yet, so this fragment listens and starts an update unless one is
        // already running. A missing manager does nothing.
        if (venue == null && manager != null) {
            manager.addOnLoadedListener(this);
            if (!manager.isUpdating()) {
                manager.update();
            }
        } else if (venue != null) {
            setVenue(venue);
        }
    }

    @Override
    public void onPause() {
        VenueManager manager = ElrenoProxy.getInstance().getVenueManager();
        if (manager != null) {
            // Unregistered here so onLoaded cannot reach a paused fragment; onResume registers
            // again if still needed.
            manager.removeOnLoadedListener(this);
        }
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mMap is only set in onCreateView, so it can be null here.
        if (mMap != null) {
            mMap.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMap.onLowMemory();
    }

    @Override
    public void onLoaded(VenueManager manager) {
        Venue venue = manager.getVenue();

        // Set venue information
        if (venue == null) {
            // A load that finished without a venue is shown as a generic error.
            showStatusError(R.string.status_msg_generic_error);
        } else {
            setVenue(venue);
        }
    }
}
