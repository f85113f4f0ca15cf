// Stand-in for Google Maps (Google Play services): not the real SDK, only what this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A placeholder map: a plain view with a solid background and each marker of its {@link GoogleMap}
 * as a dot, placed around the camera target by the Web Mercator projection at the camera zoom.
 * Markers showing their info window have their title beside the dot. It has no tiles, so the
 * lifecycle calls have nothing to do.
 */
public class MapView extends View {

    private static final int BACKGROUND_COLOR = 0xFFE8E4D8;
    private static final int MARKER_COLOR = 0xFFD32F2F;
    /** Width of the whole world at zoom 0, in dp. */
    private static final float WORLD_SIZE_DP = 256;
    private static final float MARKER_RADIUS_DP = 6;
    private static final float TITLE_TEXT_SIZE_SP = 14;

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setColor(MARKER_COLOR);
        mTitlePaint.setColor(Color.DKGRAY);
        mTitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.onMapClick();
            }
        });
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);

        float density = getResources().getDisplayMetrics().density;
        double worldSize = WORLD_SIZE_DP * density * Math.pow(2, mMap.getCameraZoom());
        LatLng target = mMap.getCameraTarget();
        double centerX = projectX(target);
        double centerY = projectY(target);
        float radius = MARKER_RADIUS_DP * density;

        for (Marker marker : mMap.getMarkers()) {
            LatLng position = marker.getPosition();
            float x = (float) (getWidth() / 2.0 + (projectX(position) - centerX) * worldSize);
            float y = (float) (getHeight() / 2.0 + (projectY(position) - centerY) * worldSize);
            canvas.drawCircle(x, y, radius, mMarkerPaint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + 2 * radius, y + radius, mTitlePaint);
            }
        }
    }

    /** Longitude as a fraction of the world's width, 0 at 180 degrees west. */
    private static double projectX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    private static double projectY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
