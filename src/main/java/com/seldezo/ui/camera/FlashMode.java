/*
 * Three flash modes, with an icon name for each and a cycle order between them.
 */
package com.seldezo.ui.camera;

enum FlashMode {
    OFF, AUTO, ON;

    static String flashIconName(FlashMode mode) {
        String icon = "ic_camera_flash_auto";
        // The switch uses the ordinal: OFF and ON pick their own icons, and AUTO falls through to
        // the default.
        switch(mode.ordinal()) {
            case 0:
                icon = "ic_camera_flash_off";
                break;
            case 2:
                icon = "ic_camera_flash_on";
        }
        return icon;
    }

    /**
     * With the flag true the cycle is OFF, AUTO, ON, OFF. With it false AUTO is skipped: OFF, ON,
     * OFF.
     */
    FlashMode nextMode(boolean mode) {
        if (this == OFF) {
            return mode ? AUTO : ON;
        }
        FlashMode flashMode = OFF;
        if (this == AUTO && mode) {
            flashMode = ON;
        }
        return flashMode;
    }
}
