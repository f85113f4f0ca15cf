// Stand-in for Google Maps (Google Play services): not the real SDK, only what this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link MapView}: keeps the markers and camera it is given and has the view redraw.
 */
public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.getTarget();
        mCameraZoom = update.getZoom();
        mView.invalidate();
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    LatLng getCameraTarget() {
        return mCameraTarget;
    }

    float getCameraZoom() {
        return mCameraZoom;
    }

    /**
     * A tap on the map counts as a tap on the info window of the newest marker showing one.
     */
    void onMapClick() {
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            if (marker.isInfoWindowShown()) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
                return;
            }
        }
    }
}
