/*
 * Chooses and maintains the camera's focus behaviour for a CameraManager. applyFocusMode tries
 * continuous-picture focus first, then auto focus, and otherwise falls back to focus requests that
 * handleMessage repeats. tapToFocus switches to auto focus on the given areas and runs one focus
 * pass. Five seconds after that pass completes, it cancels focus and calls applyFocusMode to
 * restore the regular mode. handlerRef links these paths, and release clears it so no restore runs
 * afterwards.
 */
package com.seldezo.ui.camera

import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.os.Message
import com.seldezo.client.core.Logger
import com.seldezo.platform.MessageDispatcher
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.WeakMessageHandler
import com.seldezo.ui.ListUtils
import com.seldezo.ui.qrcode.camera.CameraManager
import java.lang.reflect.Method
import net.beltator.R

internal class CameraFocusHandler(private val cameraSource: CameraManager) : Handler(), MessageDispatcher {

    /**
     * Used to drop and post the delayed focus restore in tapToFocus; after release it is null, so
     * both steps do nothing.
     */
    private var handlerRef: WeakMessageHandler? = WeakMessageHandler(this)

    fun startFaceDetection(faceDetectionListener: Camera.FaceDetectionListener?): Boolean {
        ServiceLocator.fileStore.logInfo("(CAMERA) Use face detection for focusing")
        return cameraSource.startFaceDetection(faceDetectionListener)
    }

    fun release() {
        handlerRef = null
    }

    fun applyFocusMode() {
        val camera = cameraSource.camera ?: return
        val cp: Camera.Parameters = ListUtils.getCameraParameters(camera) ?: return
        // Clear any previously selected areas
        try {
            // Removes focus and metering areas left by an earlier tap; a failure is ignored so the
            // focus mode below is still applied.
            cp.focusAreas = null
            cp.meteringAreas = null
            camera.parameters = cp
        } catch (e: Exception) {
        }

        try {
            // Try continuous picture auto-focus first
            val m: Method = Camera.Parameters::class.java.getMethod("setFocusMode", String::class.java)
            m.invoke(cp, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
            cameraSource.camera!!.parameters = cp
            ServiceLocator.fileStore.logInfo("(CAMERA) Using focus mode FOCUS_MODE_CONTINUOUS_PICTURE")
        } catch (e2: Exception) {
            try {
                // Then try plain auto-focus
                val m: Method = Camera.Parameters::class.java.getMethod("setFocusMode", String::class.java)
                m.invoke(cp, Camera.Parameters.FOCUS_MODE_AUTO)
                cameraSource.camera!!.parameters = cp
                // Auto mode issues one request with R.id.auto_focus_mode as the id; handleMessage
                // ignores that id, so it does not repeat.
                cameraSource.requestAutoFocus(this, R.id.auto_focus_mode)
                ServiceLocator.fileStore.logInfo("(CAMERA) Using focus mode FOCUS_MODE_AUTO")
            } catch (e3: Exception) {
                // Finally, fall back to repeated focus requests
                cameraSource.requestAutoFocus(this, 1)
                ServiceLocator.fileStore.logInfo("(CAMERA) Using focus mode HACKY")
            }
        }
    }

    override fun handleMessage(m: Message) {
        if (m.what == 1) { // repeated focus request of the fallback focus mode
            if (cameraSource.camera != null) {
                cameraSource.requestAutoFocus(this, 1)
            }
        }
    }

    fun tapToFocus(focusAreas: ArrayList<Camera.Area>, meteringAreas: ArrayList<Camera.Area>) {
        val cam = cameraSource.camera
        if (cam == null) {
            ServiceLocator.fileStore.logError("(CAMERA) Tap to focus failure (no camera)", null)
            return
        }
        var cp: Camera.Parameters? = ListUtils.getCameraParameters(cam)
        if (cp == null) {
            ServiceLocator.fileStore.logError("(CAMERA) Tap to focus failure (no params)", null)
            return
        }
        // Stops any running focus pass before the new areas and mode are set.
        cam.cancelAutoFocus()
        cp.focusAreas = focusAreas
        cp.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        // Metering areas are set only when the device supports at least one.
        if (cp.maxNumMeteringAreas > 0) {
            ServiceLocator.fileStore.logInfo("(CAMERA) Tap to focus metering set")
            cp.meteringAreas = meteringAreas
        }
        // focusAreas must not be empty; an empty list throws here, outside the try, so the
        // exception reaches the caller.
        val loc: Rect = focusAreas[0]!!.rect
        Logger.logInfo("(CAMERA) Tap to focus at coordinate ${loc.centerX()}:${loc.centerY()}")
        try {
            cam.parameters = cp
            ServiceLocator.fileStore.logInfo("(CAMERA) Tap to focus success")

            // Drops a restore still pending from an earlier tap, so only the latest tap schedules
            // one.
            handlerRef?.removeCallbacksAndMessages(null)
            // The callback runs whether focus succeeded or not; the delayed task then cancels
            // focus on the current camera and reapplies the regular mode, unless release has
            // cleared handlerRef.
            cam.autoFocus { success, camera ->
                handlerRef?.postDelayed({
                    if (handlerRef != null) {
                        val camera = cameraSource.camera ?: return@postDelayed
                        camera.cancelAutoFocus()
                        applyFocusMode()
                    }
                }, 5_000L)
            }
        } catch (t2: Throwable) {
            // If the parameters are rejected, the regular focus mode is restored at once.
            ServiceLocator.fileStore.logError("(CAMERA) Tap to focus failure", t2)
            applyFocusMode()
        }
    }

    override fun receiveMessage(m: Message) {

    }
}
