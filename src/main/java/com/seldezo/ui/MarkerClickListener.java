/*
 * Forwards map marker clicks to the location activity.
 */
package com.seldezo.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    public final LocationActivity activity;

    public MarkerClickListener(LocationActivity locationActivity) {
        this.activity = locationActivity;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        this.activity.onMarkerClicked(marker);
        // Returning true consumes the click, so the map skips its default reaction of centering
        // the marker and opening its info window.
        return true;
    }
}
