/*
 * Mutable pair of integer x and y coordinates.
 */
package com.seldezo.ui.camera;

class PointPair {
    int x;
    int y;
    
    PointPair(CameraCaptureActivity activity, int x, int y) {
        this.x = x;
        this.y = y;
    }
}
