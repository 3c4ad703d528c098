package com.seldezo.platform

/**
 * The camera for the in-app capture (AppServices.getCameraAccess): runWhenAvailable runs the
 * capture on the UI thread once the step that asked for it (the picker screen's start) is over,
 * so the screen is up and may ask for the camera permission.
 */
object CameraAccess {
    fun runWhenAvailable(action: Runnable) {
        AppServices.getUiHandler().post(action)
    }
}
