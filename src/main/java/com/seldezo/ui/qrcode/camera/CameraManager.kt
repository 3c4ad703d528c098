/*
 * Opens a back or front camera, falling back to the other facing, and drives it for QR scanning.
 * open sets the display orientation and hands parameters to CameraConfiguration, which also
 * supplies the screen and preview sizes used here. Preview frames, autofocus and face detection
 * are requested only between startPreview and stopPreview, as the previewing flag gates them. The
 * usual order is open, startPreview, frame or focus requests, stopPreview, close.
 * buildLuminanceSource maps the on-screen framing square into preview coordinates and crops each
 * frame to it for ZXing.
 */
package com.seldezo.ui.qrcode.camera

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.FaceDetectionListener
import android.os.Handler
import android.view.Surface
import android.view.SurfaceHolder
import app.collections.CrashLog
import com.seldezo.client.core.Logger
import com.seldezo.platform.ServiceLocator
import com.google.zxing.PlanarYUVLuminanceSource
import java.io.IOException

class CameraManager(context: Context) {

    // Preferences and parameters
    private var requestedWidth: Int = 0
    private var requestedHeight: Int = 0
    /**
     * Set on the first open and never cleared, so the best preview size is computed once per
     * manager, even across close and reopen.
     */
    private var initialized: Boolean = false
    /**
     * Only startPreview sets this, and stopPreview or close clear it.
     */
    private var previewing: Boolean = false
    /**
     * In screen coordinates; getFramingRect builds it lazily and close clears it.
     */
    private var framingRect: Rect? = null
    /**
     * The same square in camera preview coordinates; buildLuminanceSource caches it and close
     * clears it.
     */
    private var framingRectInPreview: Rect? = null

    // Camera support
    var camera: Camera? = null
        private set
    /**
     * Index of the opened camera; open reads its CameraInfo to get the sensor orientation. It
     * keeps its old value when the default Camera.open() fallback is used.
     */
    private var cameraId: Int = 0

    var displayOrientation: Int = 0
        private set

    val configManager: CameraConfiguration
    var usingBackCamera: Boolean = false
        private set

    var faceDetectionRunning = false
        private set

    private val previewCallback: PreviewFrameCallback
    private val autoFocusCallback: AutoFocusListener

    /**
     * These flags last for the manager's lifetime and stop the back/front fallback from bouncing
     * forever: each method records its missing facing and gives up once the other facing is also
     * recorded as missing.
     */
    private var noBackCamera: Boolean = false
    private var noFrontCamera: Boolean = false

    init {
        this.configManager = CameraConfiguration(context)
        this.previewCallback = PreviewFrameCallback(this.configManager)
        this.autoFocusCallback = AutoFocusListener()
    }

    /*
        When opening the camera, search for the back-facing camera.
     */
    private fun openBackCamera(): Camera? {
        // Looks up open(int), getNumberOfCameras and getCameraInfo by reflection and reuses one
        // CameraInfo for every index. Any exception here goes to the catch below.
        try {
            val open = Camera::class.java.getMethod("open", Int::class.javaPrimitiveType)
            val getNumberOfCameras = Camera::class.java.getMethod("getNumberOfCameras")
            val count = getNumberOfCameras.invoke(null) as Int
            val cameraInfoClass = CameraInfo::class.java
            val getCameraInfo = Camera::class.java.getMethod(
                "getCameraInfo", Int::class.javaPrimitiveType, cameraInfoClass
            )
            val cameraInfo = cameraInfoClass.getConstructor().newInstance()
            for (i in 0..<count) {
                getCameraInfo.invoke(null, i, cameraInfo)
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    val cam = open.invoke(null, i) as Camera
                    cameraId = i
                    ServiceLocator.logger.logWarning("(QR) Back camera opened.")
                    usingBackCamera = true
                    return cam
                }
            }
            // For example, with no cameras at all this sets noBackCamera and calls
            // openFrontCamera. That finds nothing, sees noBackCamera and returns null, so open
            // throws IOException.
            noBackCamera = true
            if (this.noFrontCamera) {
                return null
            }
            ServiceLocator.logger.logWarning("(QR) No back camera available. Attempting to open front camera instead.")
            return this.openFrontCamera()
        } catch (e: Exception) {
            // Any failure here, including a failing open(int), ends with the parameterless
            // Camera.open(), and the result is treated as a back camera.
            ServiceLocator.logger.logError(
                "(QR) Error opening the back camera. Attempting to open default back camera.",
                null
            )
            val cam = Camera.open()
            usingBackCamera = true
            return cam
        }
    }

    /*
        Accesses the front-facing camera.
     */
    private fun openFrontCamera(): Camera? {
        // Mirrors openBackCamera but looks for CAMERA_FACING_FRONT.
        try {
            val open = Camera::class.java.getMethod("open", Int::class.javaPrimitiveType)
            val getNumberOfCameras = Camera::class.java.getMethod("getNumberOfCameras")
            val count = getNumberOfCameras.invoke(null) as Int
            val cameraInfoClass = CameraInfo::class.java
            val getCameraInfo = Camera::class.java.getMethod(
                "getCameraInfo", Int::class.javaPrimitiveType, cameraInfoClass
            )
            val cameraInfo = cameraInfoClass.getConstructor().newInstance()
            for (i in 0..<count) {
                getCameraInfo.invoke(null, i, cameraInfo)
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    val cam = open.invoke(null, i) as Camera
                    cameraId = i
                    ServiceLocator.logger.logWarning("(QR) Front camera opened.")
                    usingBackCamera = false
                    return cam
                }
            }
            noFrontCamera = true
            if (this.noBackCamera) {
                return null
            }
            ServiceLocator.logger.logWarning("(QR) No front camera available. Attempting to open back camera instead.")
            return this.openBackCamera()
        } catch (e: Exception) {
            ServiceLocator.logger.logError(
                "(QR) Error opening front camera. Attempting to open back camera instead.",
                null
            )
            // Marking the front camera missing first makes openBackCamera return null, not come
            // back here, if the back camera is missing too.
            noFrontCamera = true
            return this.openBackCamera()
        }
    }

    /**
     * Does nothing unless startFaceDetection succeeded.
     */
    private fun stopFaceDetection() {
        val cm = camera
        if (cm != null && faceDetectionRunning) {
            try {
                cm.stopFaceDetection()
            } catch (e: Throwable) {
                Logger.logWarning(
                    "(QR) Failed to stop face detection (" + e::class.java.getName()
                        + "; " + e.message + ")"
                )
            }

            // The listener and flag are cleared even when the stop call threw.
            cm.setFaceDetectionListener(null)
            faceDetectionRunning = false
        }
    }

    /*
        Opens the CameraManager and sets parameters.

        @param holder the surface object used to display the camera's preview image of the surface
        @param useBackCamera True if using back camera, false if front camera
        @param preferSmaller passed on when computing the preview size
     */
    @Throws(IOException::class)
    fun open(activity: Activity, holder: SurfaceHolder?, useBackCamera: Boolean, preferSmaller: Boolean) {
        // An already open camera is reused, so only the first open after close picks a camera.
        var cameraObject = this.camera
        if (cameraObject == null) {
            cameraObject = if (useBackCamera) {
                openBackCamera()
            } else {
                openFrontCamera()
            }
            if (cameraObject == null) {
                throw IOException()
            }
            this.camera = cameraObject
        }
        // Hands the preview to the caller's surface; a null holder is passed straight through.
        cameraObject.setPreviewDisplay(holder)

        // Orientation comes from the chosen camera's sensor angle combined with the current
        // display rotation.
        val cameraInfo = CameraInfo().also { Camera.getCameraInfo(cameraId, it) }
        val rotation = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera with sensor 270 and display rotation 0, this gives 270, and the
            // next line turns it into (360 - 270) % 360 = 90.
            displayOrientation = (cameraInfo.orientation + degrees) % 360
            displayOrientation = (360 - displayOrientation) % 360  // compensate the mirror
        } else { // back-facing
            // For a back camera with sensor 90 and display rotation 90, this gives (90 - 90 + 360)
            // % 360 = 0.
            displayOrientation = (cameraInfo.orientation - degrees + 360) % 360
        }
        cameraObject.setDisplayOrientation(displayOrientation)

        // Preview size selection runs before setDesiredParameters below, and only on the first
        // open.
        if (!initialized) {
            initialized = true
            configManager.computeBestPreviewSize(cameraObject, preferSmaller)
            // (Re)calculate requested framing rectangle
            var width = this.requestedWidth
            var height = this.requestedHeight
            if (width > 0 && height > 0) {
                if (initialized) {
                    val screenResolution: Point = configManager.screenResolution
                    if (width > screenResolution.x) {
                        width = screenResolution.x
                    }
                    if (height > screenResolution.y) {
                        height = screenResolution.y
                    }
                    val leftOffset = (screenResolution.x - width) / 2
                    val topOffset = (screenResolution.y - height) / 2
                    this.framingRect =
                        Rect(leftOffset, topOffset, leftOffset + width, topOffset + height)
                    Logger.logInfo("(QR) Calculated manual framing rect: " + this.framingRect)
                    this.framingRectInPreview = null
                } else {
                    this.requestedWidth = width
                    this.requestedHeight = height
                }
                requestedWidth = 0
                requestedHeight = 0
            }
        }

        // Runs on every open, after orientation and the preview display are set.
        configManager.setDesiredParameters(cameraObject, activity)
    }

    /*
        Asks the camera for a single preview frame, delivered to the given handler.
     */
    fun requestPreviewFrame(handler: Handler?, message: Int) {
        // Ignored when no camera is open or the preview is stopped.
        val cam = this.camera
        if (cam != null && previewing) {
            this.previewCallback.requestPreviewFrame(handler, message)
            // The one-shot callback delivers at most one frame per call. The callback is given the
            // handler first, so that frame can find it.
            cam.setOneShotPreviewCallback(previewCallback)
        }
    }

    /*
        Asks the camera hardware to begin drawing preview frames to the screen.
     */
    fun startPreview() {
        // Repeated calls are ignored while the preview runs.
        val cam = this.camera
        if (cam != null && !previewing) {
            cam.startPreview()
            previewing = true
        }
    }

    /*
        Tells the camera to stop drawing preview frames.
     */
    fun stopPreview() {
        val cam = this.camera
        if (cam != null && this.previewing) {
            cam.stopPreview()
            // Hands null handlers and message 0 to both callbacks once the preview is stopped.
            this.previewCallback.requestPreviewFrame(null, 0)
            this.autoFocusCallback.requestAutoFocus(null, 0)
            this.previewing = false
        }
    }

    /*
        Closes the camera driver if still in use.
     */
    fun close() {
        val cam = this.camera
        if (cam != null) {
            ServiceLocator.logger.logDebug("(QR) Closing camera driver")
            try {
                // Face detection is stopped before release because stopping needs the live camera.
                // RuntimeExceptions from these steps are swallowed, and the state below is reset
                // anyway.
                stopFaceDetection()
                cam.setPreviewCallback(null)
                cam.release()
            } catch (re: RuntimeException) {
                // Release failures are ignored
            }
            // Clearing the cached rectangles makes getFramingRect and buildLuminanceSource
            // recompute them after the next open.
            this.camera = null
            this.previewing = false
            framingRect = null
            framingRectInPreview = null
        }
    }

    /*
        Starts the built-in facial recognition system, if it exists on the current hardware.
     */
    fun startFaceDetection(listener: FaceDetectionListener?): Boolean {
        // Needs an open camera and a running preview; otherwise it just reports the current flag.
        val cm = this.camera
        if (cm != null && previewing) {
            try {
                cm.startFaceDetection()
                cm.setFaceDetectionListener(listener)
                // The flag is set only after both calls succeed. A failure is logged and the flag
                // is left as it was, so a call while detection already runs can still return true.
                this.faceDetectionRunning = true
            } catch (e: IllegalArgumentException) {
                ServiceLocator.logger.logWarning("(QR) Tried to start face detection but it is unsupported")
                CrashLog.logException(e)
            } catch (e: RuntimeException) {
                ServiceLocator.logger.logWarning("(QR) Tried to start face detection but it either failed or is already running.")
                CrashLog.logException(e)
            }
        }
        // Returns the flag after this attempt.
        return this.faceDetectionRunning
    }

    /*
        Asks the camera hardware to perform an autofocus.

        @param handler The Handler to notify when the autofocus completes.
        @param message The message number to deliver with the autofocus.
     */
    fun requestAutoFocus(handler: Handler?, message: Int) {
        val cm = this.camera
        if (cm != null && previewing) {
            // The callback is given the handler before autoFocus starts, and any autoFocus error
            // is swallowed.
            this.autoFocusCallback.requestAutoFocus(handler, message)
            try {
                cm.autoFocus(autoFocusCallback)
            } catch (throwable: Throwable) {
                // Autofocus failures are ignored
            }
        }
    }

    /*
        Wraps preview data in a frame cropped to the framing rectangle in preview coordinates.

        @param data
        @param width
        @param height
     */
    fun buildLuminanceSource(data: ByteArray?, width: Int, height: Int): PlanarYUVLuminanceSource? {
        // The preview-coordinate rectangle is computed once from the screen rectangle and reused
        // until close.
        var framingRect = this.framingRectInPreview
        if (framingRect == null) {
            val framingRectTmp = this.getFramingRect()
            framingRect = if (framingRectTmp == null) {
                // No camera yet
                return null
            } else {
                val rect = Rect(framingRectTmp)
                val cameraResolution = this.configManager.cameraResolution
                val imageRatio = this.configManager.cameraAspectRatio
                // The screen sides are divided by cameraAspectRatio and centred on the preview.
                // With a 1920x1080 preview, an 800x800 screen square and a ratio of 1.5, both
                // offsets are 533, giving left 694, right 1226, top 274 and bottom 806.
                val heightOffset = (rect.height() / imageRatio).toInt()
                val widthOffset = (rect.width() / imageRatio).toInt()
                // The preview is rotated, so the screen height spans the preview width
                rect.left = (cameraResolution.x / 2) - (heightOffset / 2)
                rect.right = (cameraResolution.x / 2) + (heightOffset / 2)
                rect.top = (cameraResolution.y / 2) - (widthOffset / 2)
                rect.bottom = (cameraResolution.y / 2) + (widthOffset / 2)
                this.framingRectInPreview = rect
                this.framingRectInPreview
            }
        }
        // Returns null when there is no framing rectangle or no data; otherwise the crop has no
        // horizontal flip.
        return if (framingRect == null || data == null) {
            null
        } else PlanarYUVLuminanceSource(
            data,
            width, height,
            framingRect.left, framingRect.top,
            framingRect.width(), framingRect.height(), false
        )
    }

    /*
        Calculates a square framing rectangle centered on the screen.
     */
    fun getFramingRect(): Rect? {
        // Returns null until a camera is open. Once built, the rectangle is cached until close.
        if (framingRect == null) {
            if (this.camera == null) {
                return null
            }
            val screenResolution = this.configManager.screenResolution

            // Each side is 7/8 of the screen, clamped to 240..800, and the shorter side wins to
            // make a square. On a 1080x1920 screen both clamp to 800, giving Rect(140, 560, 940,
            // 1360). On 320x480 the sides are 280 and 420, so the square is 280.
            var width: Int = (screenResolution.x * 7 / 8).coerceIn(240..800)
            var height: Int = (screenResolution.y * 7 / 8).coerceIn(240..800)
            if (width > height) {
                width = height
            }
            if (height > width) {
                height = width
            }
            val leftOffset = (screenResolution.x - width) / 2
            val topOffset = (screenResolution.y - height) / 2
            val rect = Rect(leftOffset, topOffset, leftOffset + width, topOffset + height)
            framingRect = rect
            Logger.logInfo("(QR) Calculated framing rect: $framingRect")
        }
        return framingRect
    }

    val isSmallPreview: Boolean
        get() {
            // True when the picture resolution has fewer pixels than the preview. For example, a
            // 1280x720 picture is under a 1920x1080 preview; a null resolution gives false.
            val configManager: CameraConfiguration = this.configManager
            if (configManager == null) {
                return false
            }
            val picture = configManager.getPictureResolution()
            val preview = configManager.cameraResolution
            // Has to be comparing the camera resolutions, rather than the screenResolutions
            return (picture != null && preview != null
                    && ((picture.y * picture.x) < (preview.y * preview.x)))
        }
}
