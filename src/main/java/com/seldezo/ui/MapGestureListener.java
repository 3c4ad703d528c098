package com.seldezo.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Forwards gestures to the map's events handler. The handler is read on every call, so it may be
 * set or cleared at any time.
 */
class MapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final MapViewEx mapView;

    MapGestureListener(MapViewEx mapView) {
        super();
        this.mapView = mapView;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // With no handler the event is not consumed. The boolean tells a double tap from a single
        // tap. The double tap is reported once, when the second tap lifts.
        return this.mapView.events != null
                && e.getActionMasked() == MotionEvent.ACTION_UP
                && this.mapView.events.onTap(e.getX(), e.getY(), true);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (this.mapView.events != null) {
            this.mapView.events.onLongPress(e.getX(), e.getY());
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return this.mapView.events != null
                ? this.mapView.events.onTap(e.getX(), e.getY(), false)
                : false;
    }
}
