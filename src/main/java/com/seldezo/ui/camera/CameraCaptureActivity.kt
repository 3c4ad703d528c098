/*
 * Runs a custom camera screen that previews, captures and hands off a photo, optionally cropped to
 * a square profile image, and it also accepts images picked from the gallery. Capture goes through
 * takePicture, which either asks the camera for a JPEG or compresses the latest preview frame. The
 * result passes through onPictureTaken, which decodes, downsamples and rotates it, and then
 * through deliverCapturedImage, which stores it in ImagePasser under cameraResultKey and starts
 * CameraPreviewActivity. Readiness flags are shared by every handler and gate capture, flipping,
 * zoom and tap-to-focus: previewStarting, previewReady, takingPicture, flipping, paused and
 * wasPaused. handleOrientationChange turns sensor readings into a UI rotation, and animateRotation
 * spins the button icons to match it, deferring overlapping requests until onAnimationEnd.
 */
package com.seldezo.ui.camera

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import android.graphics.drawable.Drawable
import android.hardware.Camera
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.seldezo.client.core.Logger
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MessageDispatcher
import com.seldezo.platform.WeakMessageHandler
import com.seldezo.ui.ActivityHost
import com.seldezo.ui.AnimationListener
import com.seldezo.ui.CameraSurfaceView
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.ImagePickActivity
import com.seldezo.ui.PhotoSource
import com.seldezo.ui.RotatingDrawable
import com.seldezo.ui.ViewHelper
import com.seldezo.ui.SeldezoBase
import com.seldezo.ui.camera.cropping.CropGuidelines
import com.seldezo.ui.camera.cropping.CropImageView
import com.seldezo.ui.camera.image.BitmapUtils
import com.seldezo.ui.camera.image.CameraImage
import com.seldezo.ui.camera.image.ImagePasser
import net.beltator.R

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.HashSet

/**
 * Registers itself as the camera's JPEG callback, receives message-dispatcher messages and acts as
 * the listener for the close button's rotation animation.
 */
class CameraCaptureActivity : CameraActivity(), Camera.PictureCallback,
    MessageDispatcher, AnimationListener {

    companion object {
        // Instance ids checked on restore; a restored activity whose id is here finishes at once
        @JvmField
        internal var pendingFinish: HashSet<String?>? = null
    }

    /**
     * Position of the last ACTION_DOWN in view pixels; it is used on ACTION_UP so that a focus tap
     * lands where the finger first touched.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Maps surface-view pixels back into the camera's -1000..1000 area coordinates. It is rebuilt
     * in logPreviewStarted whenever a preview starts and is read by computeFocusRect.
     */
    private lateinit var inverseMatrix: Matrix
    @JvmField
    internal var handler: WeakMessageHandler? = null
    @JvmField
    internal var instanceId: String? = null
    private var orientationListener: OrientationEventListener? = null
    /**
     * UI rotation in degrees (0, 90, 180 or 270) chosen by handleOrientationChange from the sensor
     * reading.
     */
    internal var currentRotation = 0
    /**
     * Rotation the icons were last animated to. It holds the requested value, so a turn animated
     * up to 360 is stored as 0.
     */
    private var lastRotation = 0
    /**
     * Snapshot of currentRotation taken when capture or gallery selection starts, so that later
     * device turns do not change what is sent to the preview screen.
     */
    internal var photoRotation = 0
    internal var naturallyLandscape = false
    /**
     * Latest rotation request that arrived while an animation was running; only the newest request
     * is kept, and it is replayed by onAnimationEnd.
     */
    private var pendingRotation: PointPair? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    internal var bitmap: Bitmap? = null
    private var cameraResultKey: String? = null
    private lateinit var host: ActivityHost
    @JvmField
    internal var photoSource = PhotoSource.BROWSE

    private var cropView: CropImageView? = null
    private lateinit var cameraButton: ImageButton
    private lateinit var flipButton: ImageButton
    private lateinit var flashButton: ImageButton
    private lateinit var blackView: ImageView
    private lateinit var closeButton: ImageButton
    private lateinit var galleryButton: ImageButton
    private lateinit var buttonsLayout: View
    private lateinit var touchIndicator: TouchIndicatorView
    private var faceIndicator: FaceIndicatorView? = null
    private lateinit var zoomInButton: ImageButton
    private lateinit var zoomOutButton: ImageButton
    private lateinit var zoomLayout: LinearLayout
    /**
     * Highest zoom index reported by the camera; changeZoom never steps past it.
     */
    private var maxZoom = 0
    @JvmField
    internal var zoomDirection = 1
    private lateinit var scaleDetector: ScaleGestureDetector
    /**
     * True only until the end of the first onResume; it selects the delayed first-time setup path.
     */
    private var firstResume = false
    private lateinit var focusArea: Camera.Area
    private lateinit var focusAreas: ArrayList<Camera.Area>
    private lateinit var meteringArea: Camera.Area
    private lateinit var meteringAreas: ArrayList<Camera.Area>
    @JvmField
    internal var profilePicture = false
    private var profileOnly = false
    private var flashMode = FlashMode.AUTO
    private var cameraStarted = false
    private var flipping = false
    private var takingPicture = false
    private var previewStarting = false
    private var autoFlashAvailable = true
    private var previewReady = false
    private var wasPaused = false
    /**
     * Set by any zoom change and cleared on ACTION_DOWN, so a pinch or zoom step suppresses
     * tap-to-focus on the following ACTION_UP.
     */
    private var zoomChanged = false
    private var autoFocus = false
    private var rotating = false
    /**
     * Sharpness value computed once by updateFlashMode and reapplied on later calls; -1 means it
     * has not been computed yet.
     */
    private var sharpness = -1

    override fun receiveMessage(msg: Message) {
    }

    /**
     * Used when the camera runs with a small preview, where the current preview frame becomes the
     * photo. With flash set to ON and torch supported, the torch is lit, the frame is grabbed 1000
     * ms later, and then the previous flash mode is restored. Otherwise the frame is used at once.
     * The delayed block checks destroyed and the camera again, because the activity may have
     * closed during the wait.
     */
    private fun takeFakePicture() {
        val camera = this.camera.camera
        val parameters = ViewHelper.getCameraParameters(camera)
        if (flashMode == FlashMode.ON && parameters != null && parameters.getSupportedFlashModes().contains("torch")) {
            AppGlobals.getFileStore().logEvent("(CAMERA) Faking picture with flash")
            val previousFlashMode = parameters.getFlashMode()
            parameters.setFlashMode("torch")
            camera!!.setParameters(parameters)
            SeldezoBase.getInstance().postRunnable({
                if (!destroyed && this.camera != null && this.camera.camera != null) {
                    onPictureTaken(
                        getPreviewJpeg(),
                        this.camera.camera
                    )
                    val torchCamera = this.camera.camera
                    val torchParameters = ViewHelper.getCameraParameters(torchCamera)
                    if (torchParameters != null) {
                        torchParameters.setFlashMode(previousFlashMode)
                        torchCamera!!.setParameters(torchParameters)
                    }
                }
            }, 1000)
        } else {
            AppGlobals.getFileStore().logEvent("(CAMERA) Faking picture without flash")
            onPictureTaken(getPreviewJpeg(), camera)
        }
    }

    private fun takePicture() {
        // Ignores repeated shutter presses and presses made before the preview is ready.
        // takingPicture stays true until onPictureTaken runs or the call throws.
        if (destroyed || takingPicture || !previewReady) {
            return
        }
        takingPicture = true
        photoRotation = currentRotation
        try {
            // Clears paused so that a later onResume restarts the preview rather than only
            // re-enabling the orientation listener.
            paused = false
            AppGlobals.getFileStore().logEvent("(CAMERA) Taking picture...")
            if (camera.isSmallPreview) {
                takeFakePicture()
            } else {
                AppGlobals.getFileStore().logEvent("(CAMERA) Taking normal picture")
                val camera = this.camera.camera
                // The JPEG callback is this activity's onPictureTaken; the shutter and raw
                // callbacks are not used.
                camera?.takePicture(null, null, this)
            }
        } catch (t: Throwable) {
            AppGlobals.getFileStore().logError("(CAMERA) Take picture failed", t)
            takingPicture = false
        }
    }

    /**
     * Detaches the layout listener that setupCropper installs; it is safe to call repeatedly
     * because it returns early when none is attached.
     */
    private fun removeLayoutListener() {
        if (layoutListener == null) {
            return
        }
        findViewById<View>(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(
            layoutListener
        )
        layoutListener = null
    }

    /**
     * Reapplies every button glyph from the current state. The flip icon follows frontFacing and
     * the flash icon follows flashMode, so call this after changing either one.
     */
    private fun updateButtonIcons() {
        ImageLoaderFacade.applyViewTextStyled(
            cameraButton,
            "ic_camera_iris",
            IconStyle.WHITE_WITH_SHADOW,
            ViewHelper.getDimensionPixelSize(R.dimen.camera_button_icon_size)
        )
        ImageLoaderFacade.applyTextStyle(
            galleryButton,
            "ic_folder",
            IconStyle.WHITE_WITH_SHADOW
        )
        ImageLoaderFacade.applyTextStyle(
            closeButton,
            "ic_cancel",
            IconStyle.WHITE_WITH_SHADOW
        )
        ImageLoaderFacade.applyTextStyle(
            flipButton,
            if (frontFacing) "ic_switch_to_front_camera" else "ic_switch_to_rear_camera",
            IconStyle.WHITE_WITH_SHADOW
        )
        ImageLoaderFacade.applyTextStyle(
            flashButton,
            FlashMode.flashIconName(flashMode),
            IconStyle.WHITE_WITH_SHADOW
        )
    }

    /**
     * Pushes flashMode and a reduced sharpness into the camera parameters. It does nothing while
     * the flash button is hidden, and any failure is silently ignored.
     */
    private fun updateFlashMode() {
        if (flashButton.getVisibility() != View.VISIBLE) {
            return
        }
        try {
            val camera = this.camera.camera
            val parameters = ViewHelper.getCameraParameters(camera) ?: return
            if (flashMode == FlashMode.ON) {
                parameters.setFlashMode("on")
            } else if (flashMode == FlashMode.OFF) {
                parameters.setFlashMode("off")
            } else {
                parameters.setFlashMode("auto")
            }
            if (sharpness >= 0) {
                parameters["sharpness"] = sharpness.toString()
            } else if (parameters["sharpness"] != null && parameters["min-sharpness"] != null) {
                try {
                    // Uses a quarter of the sum of the current and minimum sharpness; for example,
                    // sharpness "30" with min-sharpness "0" gives (30 + 0) / 4 = 7. The value is
                    // cached in the field and reused on later calls.
                    sharpness =
                        (Integer.parseInt(parameters["sharpness"]) + Integer.parseInt(parameters["min-sharpness"])) / 4
                    parameters["sharpness"] = sharpness.toString()
                } catch (ex: NumberFormatException) {
                    // If either value is not an integer, the minimum sharpness is used directly.
                    parameters["sharpness"] = parameters["min-sharpness"]
                }
            }
            camera!!.setParameters(parameters)
        } catch (e: Throwable) {
        }
    }

    /**
     * Prepares the non-interactive square overlay shown over the preview for profile pictures. It
     * is locked to 1:1, capped at 640x640 and disabled, so the user cannot move it. A transparent
     * ALPHA_8 bitmap the size of the view gives it something to frame. Until the view has a size,
     * it reinstalls itself as a global layout listener and retries on each layout pass.
     */
    private fun setupCropper() {
        val cropView = this.cropView ?: return
        val view = findViewById<View>(android.R.id.content)
        cropView.setVisibility(View.VISIBLE)
        val viewWidth = cropView.getWidth()
        val viewHeight = cropView.getHeight()
        if (viewWidth > 0 && viewHeight > 0) {
            cropView.setImageBitmap(
                Bitmap.createBitmap(
                    viewWidth,
                    viewHeight,
                    Bitmap.Config.ALPHA_8
                )
            )
        }
        cropView.setAspectRatio(1, 1)
        cropView.setMaxCropResultSize(640, 640)
        cropView.setGuidelines(CropGuidelines.OFF)
        cropView.setLocked(true)
        cropView.setEnabled(false)
        val width = view.getWidth()
        val height = view.getHeight()
        if (width > 0 && height > 0) {
            cropView.setMaxWidth(width)
            cropView.setMaxHeight(height)
        }
        if (viewWidth > 0 && viewHeight > 0) {
            // Once the view is measured the retry listener is no longer needed.
            removeLayoutListener()
            if (!cropView.hasImage()) {
                cropView.setImageBitmap(
                    Bitmap.createBitmap(
                        viewWidth,
                        viewHeight,
                        Bitmap.Config.ALPHA_8
                    )
                )
            }
        } else if (layoutListener == null) {
            // Retry once the views have been laid out and have a size
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                setupCropper()
            }
            view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener)
        }
    }

    /**
     * Compresses the last NV21 preview frame into a full-frame JPEG at quality 100, using the
     * preview size from the current parameters. It returns null if the camera or its parameters
     * are unavailable.
     */
    private fun getPreviewJpeg(): ByteArray? {
        val camera = this.camera.camera ?: return null
        val parameters = ViewHelper.getCameraParameters(camera) ?: return null
        val previewSize = parameters.getPreviewSize()
        val image = YuvImage(
            lastFrame,
            ImageFormat.NV21, previewSize.width, previewSize.height,
            null
        )
        val out = ByteArrayOutputStream()
        image.compressToJpeg(
            Rect(
                0,
                0,
                previewSize.width,
                previewSize.height
            ), 100, out
        )
        return out.toByteArray()
    }

    /**
     * Moves the zoom index by one step in zoomDirection, keeping it within 0..maxZoom. For
     * example, at zoom 0 a zoom-out leaves it at 0. It is ignored before the preview is ready or
     * while a capture is running, and a rejected parameter set is swallowed.
     */
    fun changeZoom() {
        if (this.camera == null || !previewReady || takingPicture) {
            return
        }
        val camera = this.camera.camera ?: return
        val parameters = ViewHelper.getCameraParameters(camera) ?: return
        zoomChanged = true
        var currentZoom = parameters.getZoom()
        if (zoomDirection == 1) {
            if (currentZoom < maxZoom) {
                ++currentZoom
            }
        } else if (zoomDirection == 0 && currentZoom > 0) {
            --currentZoom
        }
        parameters.setZoom(currentZoom)
        try {
            this.camera.camera!!.setParameters(parameters)
        } catch (e: Throwable) {
        }
    }

    /**
     * Creates the preview surface lazily, once, and inserts it at child index 0 so that it is
     * drawn beneath the buttons and overlays in the capture layout.
     */
    private fun ensureSurfaceView() {
        if (surfaceView == null) {
            surfaceView = CameraSurfaceView(this)
            val cameraLayout = findViewById<View>(R.id.cameraCaptureLayout) as RelativeLayout
            val layoutParams = RelativeLayout.LayoutParams(-1, -1)
            layoutParams.addRule(13)
            cameraLayout.addView(surfaceView, 0, layoutParams)
        }
    }

    /**
     * Shows the flash button only after the camera has started, when the device reports a flash
     * unit, and when the supported modes are not just ["off"]. For example, ["off"] hides it,
     * while ["off", "torch"] shows it.
     */
    private fun updateFlashButton() {
        if (!cameraStarted) {
            return
        }
        flashButton.setVisibility(View.INVISIBLE)
        if (this.camera == null) {
            return
        }
        val camera = this.camera.camera ?: return
        val parameters = ViewHelper.getCameraParameters(camera) ?: return
        val hasFlashUnit = ViewHelper.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        val modes = parameters.getSupportedFlashModes()
        if (hasFlashUnit && modes != null && modes!!.size > 0 && (modes!!.size != 1 || modes!!.get(
                0
            ) != "off")
        ) {
            flashButton.setVisibility(View.VISIBLE)
            animateRotation(currentRotation, 0)
        }
    }

    /**
     * Hands the final bitmap to the next screen. For profile pictures it first crops square
     * through the realCropper view, working on a copy so that the cropper and the field do not
     * share one bitmap; if memory runs out, the copy is skipped. The image is stored in
     * ImagePasser under cameraResultKey, CameraPreviewActivity is started with the rotation and
     * mode extras, and this activity closes.
     */
    internal fun deliverCapturedImage() {
        ViewHelper.disableRotationAnimation(this)
        if (profilePicture) {
            val realCropper = findViewById<View>(R.id.realCropper) as CropImageView
            try {
                realCropper.setImageBitmap(
                    bitmap!!.copy(
                        BitmapUtils.getConfigOrDefault(
                            bitmap
                        ), false
                    )
                )
            } catch (ex: OutOfMemoryError) {
                AppGlobals.getFileStore().logError(
                    "(CAMERA) Out of memory while copying bitmap, bitmaps are the same!",
                    null
                )
                realCropper.setImageBitmap(bitmap)
            }
            realCropper.setAspectRatio(1, 1)
            realCropper.setMaxCropResultSize(640, 640)
            realCropper.setGuidelines(CropGuidelines.OFF)
            val view = findViewById<View>(android.R.id.content)
            realCropper.setLocked(true)
            realCropper.setMaxHeight(view.getHeight())
            realCropper.setMaxWidth(view.getWidth())
            // A null crop result keeps the uncropped bitmap.
            val cropped = realCropper.cropImage(bitmap, realCropper)
            if (cropped != null) {
                bitmap = cropped
                AppGlobals.getFileStore().logEvent("(CAMERA) Cropped image")
            } else {
                AppGlobals.getFileStore().logError("(CAMERA) Cropped bitmap was null!", null)
            }
        }
        ImagePasser.putCameraImage(cameraResultKey, CameraImage(bitmap, false, false))
        val intent = Intent(this, CameraPreviewActivity::class.java)
        intent.addFlags(0x00010000)
        intent.putExtra("photoRotation", photoRotation)
        intent.putExtra("naturallyLandscape", naturallyLandscape)
        intent.putExtra("comingFromCamera", true)
        intent.putExtra("profilePicture", profilePicture)
        intent.putExtra("backCamera", frontFacing)
        intent.putExtra("cameraResult", cameraResultKey)
        intent.putExtra("profileOnly", profileOnly)
        startActivity(intent)
        overridePendingTransition(0, 0)
        // closeWithResult sends nothing to ImagePasser for this code, because the image was
        // already stored above.
        closeWithResult(R.id.result_image_taken)
    }

    override fun finish() {
        super.finish()
        AppGlobals.getFileStore().logEvent("(CAMERA) CameraCaptureActivity finishing")
    }

    /**
     * Treated as a failure to open the camera: it closes with result_camera_failed.
     */
    override fun dismissToast() {
        AppGlobals.getFileStore().logError("(CAMERA) Camera failed to open!", null)
        closeWithResult(R.id.result_camera_failed)
    }

    /**
     * Runs once the preview is up. It re-checks auto flash support, which is also unavailable with
     * a small preview, and falls back to the next flash mode if auto was selected. It sizes the
     * surface, applies flash and sharpness, and re-enables orientation tracking.
     */
    override fun onPreviewReady() {
        val parameters = ViewHelper.getCameraParameters(camera.camera)
        if (parameters == null) {
            closeWithResult(R.id.result_camera_failed)
            return
        }
        val modes = parameters.getSupportedFlashModes()
        autoFlashAvailable = modes != null && modes.contains("auto") && !camera.isSmallPreview
        if (!autoFlashAvailable && flashMode == FlashMode.AUTO) {
            flashMode = flashMode.nextMode(false)
            updateButtonIcons()
        }
        updateFlashButton()
        // Cleared before the rotation calls below, because animateRotation ignores requests while
        // previewStarting or flipping is set.
        previewStarting = false
        val previewSize = parameters.getPreviewSize()
        val previewPoint = Point(previewSize.width, previewSize.height)
        surfaceView.setPreviewSize(previewPoint)
        updateFlashMode()
        if (!flipping) {
            animateRotation(currentRotation, 0)
        } else {
            flipping = false
            animateRotation(currentRotation, 0)
        }
        wasPaused = false
        orientationListener!!.enable()
    }

    /**
     * Builds the driver-to-view matrix: rotate by the display orientation, scale 2000 units to the
     * view size, then move the origin to the view centre. For example, with no rotation, area
     * point (-1000, -1000) maps to pixel (0, 0). Inverting it lets computeFocusRect turn taps into
     * area coordinates. It also sets up the zoom buttons, face detection or the plain focus mode,
     * and tap-to-focus availability. previewReady is set last so that taps, zoom and capture wait
     * until all of this is done.
     */
    override fun logPreviewStarted() {
        val m = Matrix()
        m.postRotate(camera.displayOrientation.toFloat())
        m.postScale(
            surfaceView.getWidth() / 2000f,
            surfaceView.getHeight() / 2000f
        )
        m.postTranslate(
            surfaceView.getWidth() / 2f,
            surfaceView.getHeight() / 2f
        )
        m.invert(inverseMatrix)
        if (!paused && !destroyed) {
            if (::blackView.isInitialized) {
                blackView.setVisibility(View.INVISIBLE)
            }
        }
        val parameters = ViewHelper.getCameraParameters(camera.camera)
        val cameraSupportsZooming = parameters != null && parameters!!.isZoomSupported
        if (cameraSupportsZooming) {
            maxZoom = parameters!!.maxZoom
        }
        // Zoom controls appear only when zoom is supported and a view currently has focus;
        // otherwise they stay hidden but still take up space.
        if (cameraSupportsZooming && getCurrentFocus() != null) {
            ImageLoaderFacade.applyTextStyle(
                zoomInButton,
                "ic_magnify_plus_outline",
                IconStyle.WHITE_WITH_SHADOW
            )
            ImageLoaderFacade.applyTextStyle(
                zoomOutButton,
                "ic_magnify_minus_outline",
                IconStyle.WHITE_WITH_SHADOW
            )
            zoomLayout.setVisibility(View.VISIBLE)
        } else {
            zoomLayout.setVisibility(View.INVISIBLE)
        }
        // Face detection runs only when usingBackCamera is false and the camera can detect faces.
        // The indicator view is created once and reused on later starts. Faces are hidden for
        // profile pictures and when the list is empty.
        if (!camera.usingBackCamera && parameters != null && parameters!!.maxNumDetectedFaces > 0) {
            if (faceIndicator == null) {
                faceIndicator = FaceIndicatorView(this)
                faceIndicator!!.setVisibility(View.INVISIBLE)
                val cameraLayout = findViewById<View>(R.id.cameraCaptureLayout) as RelativeLayout
                val layoutParams = RelativeLayout.LayoutParams(-2, -2)
                layoutParams.addRule(13)
                cameraLayout.addView(faceIndicator, layoutParams)
            }
            faceIndicator!!.setDisplayOrientation(camera.displayOrientation)
            faceIndicator!!.setPreviewViewWidth(surfaceView.getWidth())
            faceIndicator!!.setPreviewViewHeight(surfaceView.getHeight())
            faceIndicator!!.setMirror(!camera.usingBackCamera)
            Camera.FaceDetectionListener { faces, _ ->
                faceIndicator!!.setFaces(faces)
                if (faces.size == 0 || profilePicture) {
                    faceIndicator!!.setVisibility(View.INVISIBLE)
                } else {
                    faceIndicator!!.setVisibility(View.VISIBLE)
                }
            }.also {
                if (!session.startFaceDetection(it)) {
                    AppGlobals.getFileStore().logError(
                        "(CAMERA) Face detection failed, attempting normal auto focus",
                        null
                    )
                    session.applyFocusMode()
                }
            }
        } else {
            session.applyFocusMode()
        }
        var hasAutoFocus = false
        val focusModes = if (parameters != null) parameters!!.supportedFocusModes else null
        // Tap-to-focus is disabled while face detection is running, and it otherwise requires the
        // "auto" focus mode plus at least one focus area.
        if (camera.faceDetectionRunning) {
            hasAutoFocus = false
        } else if (focusModes != null && focusModes!!.contains("auto") && parameters!!.maxNumFocusAreas >= 1) {
            hasAutoFocus = true
        }
        autoFocus = hasAutoFocus
        previewReady = true
    }

    /**
     * FLAG_KEEP_SCREEN_ON is added before super.onCreate. A restored instance whose id is in
     * pendingFinish finishes before any view is set up, so nothing else in this method runs for
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            instanceId = app.history.MessageHistory.generateId()
            AppGlobals.getFileStore().logEvent("(CAMERA) CameraCaptureActivity opening")
        } else {
            instanceId = savedInstanceState.getString("id", null)
            synchronized(CameraCaptureActivity::class.java) {
                if (pendingFinish != null && pendingFinish!!.remove(instanceId)) {
                    finish()
                    return
                }
            }
        }
        setContentView(R.layout.activity_camera_capture)

        profilePicture = getIntent().getBooleanExtra("profilePicture", false)
        profileOnly = getIntent().getBooleanExtra("profileOnly", false)
        cameraResultKey = getIntent().getStringExtra("cameraResult")
        // frontFacing is read from the "backCamera" extra and defaults to the opposite of
        // profilePicture.
        frontFacing = getIntent().getBooleanExtra("backCamera", !profilePicture)
        blackView = findViewById<View>(R.id.blackImageView) as ImageView
        cropView = findViewById<View>(R.id.cropOverlayView) as CropImageView?
        touchIndicator = findViewById<View>(R.id.touchIndicatorView) as TouchIndicatorView
        buttonsLayout = findViewById(R.id.buttons)
        cameraButton = buttonsLayout.findViewById<View>(R.id.cameraButton) as ImageButton
        flipButton = buttonsLayout.findViewById<View>(R.id.flipButton) as ImageButton
        flashButton = buttonsLayout.findViewById<View>(R.id.flashToggleButton) as ImageButton
        closeButton = buttonsLayout.findViewById<View>(R.id.cameraCloseButton) as ImageButton
        galleryButton = buttonsLayout.findViewById<View>(R.id.cameraGalleryButton) as ImageButton
        zoomLayout = findViewById<View>(R.id.zoomLayout) as LinearLayout
        zoomInButton = zoomLayout.findViewById<View>(R.id.zoomInButton) as ImageButton
        zoomOutButton = zoomLayout.findViewById<View>(R.id.zoomOutButton) as ImageButton
        handler = WeakMessageHandler(this)
        // Detects a landscape-natural device: a landscape configuration at rotation 0 or 180, or a
        // portrait one at rotation 90 or 270. For example, a device that reports landscape at
        // ROTATION_0 is landscape-natural. This selects the table used in handleOrientationChange.
        val orientation = getResources().getConfiguration().orientation
        val display = (getSystemService("window") as WindowManager?)?.getDefaultDisplay()
        val rotation = display?.getRotation() ?: 0
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ||
            orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
        ) {
            naturallyLandscape = true
        }
        orientationListener = CameraOrientationListener(this, this)
        orientationListener!!.enable()
        // Each list holds a single Area object whose rect is replaced on every tap, so the lists
        // never need to be rebuilt. Weight 1000 is the highest the Camera API accepts.
        focusArea = Camera.Area(Rect(), 1000)
        focusAreas = ArrayList<Camera.Area>()
        focusAreas.add(focusArea)
        meteringArea = Camera.Area(Rect(), 1000)
        meteringAreas = ArrayList<Camera.Area>()
        meteringAreas.add(meteringArea)
        scaleDetector = ScaleGestureDetector(this, CameraZoomListener(this, null))
        host = CameraCaptureHost(this)
        cameraButton.setOnClickListener {
            if (!destroyed) {
                takePicture()
            }
        }
        cameraButton.requestFocus()
        closeButton.setOnClickListener {
            if (!destroyed) {
                closeWithResult(0)
            }
        }
        // Flipping is allowed only with a ready, idle preview. previewReady stays false until
        // logPreviewStarted runs for the new camera, which blocks capture and further flips in the
        // meantime.
        flipButton.setOnClickListener {
            if (previewReady && !takingPicture) {
                flipping = true
                previewReady = false
                frontFacing = !frontFacing
                updateButtonIcons()
                animateRotation(currentRotation, 0)
                faceIndicator?.setVisibility(View.INVISIBLE)
                val cameraName = StringBuilder()
                    .append("(CAMERA) Flipping camera to ")
                    .append(if (frontFacing) "back camera" else "front camera")
                    .toString()
                Logger.logInfo(cameraName)
                if (frontFacing) {
                    startFrontCamera()
                } else {
                    startBackCamera()
                }
            }
        }
        // Setting paused makes the onResume after the picker return skip the camera restart.
        galleryButton.setOnClickListener {
            if (!takingPicture) {
                paused = true
                ViewHelper.startImagePick(
                    this@CameraCaptureActivity,
                    host,
                    cameraResultKey,
                    false
                )
            }
        }
        if (profileOnly) {
            galleryButton.setVisibility(View.GONE)
        }
        // Cycles the flash mode, skipping AUTO when it is unavailable, then applies it and
        // refreshes the icon.
        flashButton.setOnClickListener {
            if (!takingPicture) {
                flashMode = flashMode.nextMode(autoFlashAvailable)
                updateFlashMode()
                updateButtonIcons()
                animateRotation(currentRotation, 0)
            }
        }
        zoomInButton.setOnClickListener {
            zoomDirection = 1
            changeZoom()
        }
        zoomOutButton.setOnClickListener {
            zoomDirection = 0
            changeZoom()
        }
        inverseMatrix = Matrix()
        cameraStarted = false
        firstResume = true
        blackView.setVisibility(View.VISIBLE)
    }

    /**
     * Nulling the handler makes the pending touch-indicator hide check skip its work.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppGlobals.getFileStore().logEvent("(CAMERA) CameraCaptureActivity destroyed")
        orientationListener?.disable()
        handler = null
        removeLayoutListener()
    }

    /**
     * Back cancels with code 0, which reports no image through ImagePasser; either volume key acts
     * as a shutter.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithResult(0)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            takePicture()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Volume key-ups are consumed as well, so the keys act only as a shutter and do not reach
     * default volume handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            true
        } else super.onKeyUp(keyCode, event)
    }

    /**
     * A new intent closes this screen with -1 only when it carries "kill" and an
     * existingCameraResult equal to this instance's key. It is ignored entirely if ImagePasser
     * already holds events for that key.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppGlobals.getFileStore().logEvent("(CAMERA) Got new intent")
        if (intent == null) {
            return
        }
        if (ImagePasser.getEvents(cameraResultKey) != null) {
            AppGlobals.getFileStore().logEvent("(CAMERA) Ignored new intent")
            return
        }
        val existingResult = intent.getStringExtra("existingCameraResult")
        if (existingResult != null && existingResult == cameraResultKey && intent.getBooleanExtra("kill", false)) {
            closeWithResult(-1)
        }
    }

    override fun onPause() {
        super.onPause()
        // wasPaused blocks icon rotation until onPreviewReady clears it.
        wasPaused = true
        orientationListener!!.disable()
    }

    /**
     * Decodes the JPEG at about screen width. sampleSize doubles while both half-dimensions still
     * exceed the screen, and density scaling does the rest. Example: a 4032x3024 photo on a
     * 720x1280 screen gives halves 2016 and 1512, so sampleSize becomes 2 and 1008 stops the loop.
     * inTargetDensity is 720 * 2 = 1440, so the decoded 2016-wide image scales by 1440/4032 to 720
     * pixels wide. Empty data, a null decode or running out of memory all close with camera
     * failure.
     */
    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        if (destroyed) {
            return
        }
        AppGlobals.getFileStore().logEvent("(CAMERA) Took picture")
        takingPicture = false
        if (data == null || data.size <= 0) {
            AppGlobals.getFileStore().logError(
                "(CAMERA) There wasn't enough memory to allocate the data array. Use system camera instead..",
                null
            )
            dismissToast()
        } else {
            val screenWidth = getResources().getDisplayMetrics().widthPixels
            val screenHeight = getResources().getDisplayMetrics().heightPixels
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(data, 0, data.size, options)
            var sampleSize = 1
            val actualHeight = options.outHeight
            val actualWidth = options.outWidth
            if (actualHeight > screenHeight || actualWidth > screenWidth) {
                val halfHeight = actualHeight / 2
                val halfWidth = actualWidth / 2
                while (halfHeight / sampleSize > screenHeight && halfWidth / sampleSize > screenWidth) {
                    sampleSize *= 2
                }
            }
            options.inSampleSize = sampleSize
            options.inScaled = true
            options.inDensity = options.outWidth
            options.inTargetDensity = screenWidth * sampleSize
            options.inJustDecodeBounds = false
            options.inPurgeable = true
            options.inInputShareable = true
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            try {
                var newBm: Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                if (newBm != null) {
                    // The back camera image is rotated by the display orientation. The front
                    // camera image is flipped vertically first and then rotated by 360 minus that
                    // orientation, so it matches the mirrored preview.
                    val m = Matrix()
                    if (this.camera.usingBackCamera) {
                        m.postRotate(this.camera.displayOrientation.toFloat())
                    } else {
                        m.postRotate((360 - this.camera.displayOrientation).toFloat())
                        m.preScale(1f, -1f)
                    }
                    val rotatedBm = Bitmap.createBitmap(
                        newBm,
                        0,
                        0,
                        newBm.getWidth(),
                        newBm.getHeight(),
                        m,
                        false
                    )
                    // The unrotated bitmap is recycled only when createBitmap returned a distinct
                    // object.
                    if (rotatedBm != null && newBm != rotatedBm) {
                        newBm.recycle()
                        newBm = rotatedBm
                    }
                    ImagePickActivity.fromCamera = true
                    bitmap = newBm
                    deliverCapturedImage()
                } else {
                    AppGlobals.getFileStore()
                        .logError("(CAMERA) Taken camera picture couldn't be decoded. Use system camera instead..", null)
                    dismissToast()
                }
            } catch (e: OutOfMemoryError) {
                AppGlobals.getFileStore().logError(
                    "(CAMERA) There wasn't enough memory to decode the data array into a bitmap. Use system camera instead..",
                    null
                )
                dismissToast()
            }
        }
    }

    /**
     * A resume after the gallery picker only restarts orientation tracking. The first resume
     * defers camera and UI setup by 75 ms and re-checks isAlive before running it. Later resumes
     * re-prepare the camera at once. previewStarting prevents a second start before onPreviewReady
     * clears it.
     */
    override fun onResume() {
        super.onResume()
        ViewHelper.setImmersiveMode(this)
        if (!destroyed) {
            com.seldezo.client.core.Analytics.getTracker().trackScreen("/CameraCaptureActivity", null)
            if (!wasPaused) {
                ViewHelper.disableRotationAnimation(this)
            }
            if (paused) {
                wasPaused = false
                orientationListener!!.enable()
            } else if (!previewStarting) {
                previewStarting = true
                if (firstResume) {
                    if (isAlive()) {
                        SeldezoBase.getInstance().postRunnable({
                            if (isAlive()) {
                                ensureSurfaceView()
                                prepareCamera()
                                buttonsLayout.setVisibility(View.VISIBLE)
                                if (profilePicture) {
                                    setupCropper()
                                } else {
                                    cropView!!.setVisibility(View.GONE)
                                }
                                cameraStarted = true
                                updateButtonIcons()
                                animateRotation(currentRotation, 0)
                                blackView.setVisibility(View.INVISIBLE)
                                flipButton.setVisibility(View.INVISIBLE)
                                // The flip button appears only with at least two cameras and when
                                // the screen is not profile-only.
                                if (!profileOnly && Camera.getNumberOfCameras() >= 2) {
                                    flipButton.setVisibility(View.VISIBLE)
                                    animateRotation(currentRotation, 0)
                                }
                                updateFlashButton()
                                if (surfaceView != null) {
                                    surfaceView.setVisibility(View.VISIBLE)
                                }
                            }
                        }, 75)
                    }
                } else {
                    ensureSurfaceView()
                    prepareCamera()
                }
            }
        }
        firstResume = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("id", instanceId)
    }

    /**
     * The scale detector sees every event first, so a pinch can mark zoomChanged before ACTION_UP
     * is checked.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.getAction() and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchX = event.getX()
                touchY = event.getY()
                zoomChanged = false
            }
            MotionEvent.ACTION_UP -> if (!zoomChanged && previewReady && !takingPicture && autoFocus && camera != null && camera.camera != null) {
                val x = touchX.toInt()
                val y = touchY.toInt()
                // Focus uses a 300x300 box and metering uses a 450x450 box, both around the
                // ACTION_DOWN point. The touch indicator is hidden and then shown again so that it
                // moves to the new spot, and it is hidden 500 ms later.
                if (ViewHelper.isPointInView(x, y, surfaceView, 0)) {
                    focusArea.rect = computeFocusRect(
                        300, 300, 1.0f, x, y, surfaceView.getWidth(),
                        surfaceView.getHeight()
                    )
                    meteringArea.rect = computeFocusRect(
                        300, 300, 1.5f, x, y, surfaceView.getWidth(),
                        surfaceView.getHeight()
                    )
                    touchIndicator.setVisibility(View.INVISIBLE)
                    touchIndicator.setCoordinates(touchX.toInt(), touchY.toInt())
                    touchIndicator.setVisibility(View.VISIBLE)
                    handler?.postDelayed({
                        if (handler != null) {
                            touchIndicator.setVisibility(View.INVISIBLE)
                        }
                    }, 500)
                    session.tapToFocus(focusAreas, meteringAreas)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * The requested theme is ignored: this screen always uses Fullscreen_Black.
     */
    override fun setTheme(resid: Int) {
        super.setTheme(R.style.Fullscreen_Black)
    }

    /**
     * Called when the close button's drawable, which has this activity as its listener, finishes.
     * It unblocks animateRotation and replays any deferred request.
     */
    override fun onAnimationEnd() {
        rotating = false
        deferOrApplyRotation(false, 0, 0)
    }

    /**
     * Delivers a gallery pick through the same path as a capture. Setting paused keeps onResume
     * from restarting the camera.
     */
    fun onImageChosen(bitmap: Bitmap?) {
        AppGlobals.getFileStore().logEvent("(CAMERA) Image chosen from library")
        paused = true
        photoRotation = currentRotation
        this.bitmap = bitmap
        deliverCapturedImage()
    }

    /**
     * Closes at most once: the destroyed flag makes later calls do nothing. Only cancel (0) and
     * camera failure report an empty result through ImagePasser.
     */
    private fun closeWithResult(code: Int) {
        if (destroyed) {
            return
        }
        destroyed = true
        if (code == 0 || code == R.id.result_camera_failed) {
            ImagePasser.sendImage(cameraResultKey, false, code)
        }
        finish()
    }

    /**
     * Turns all five button icons from lastRotation to rotation, taking the 90-degree path across
     * the 0/270 boundary. For example, 270 to 0 animates to 360, and 0 to 270 animates to -90.
     * Requests made during an animation are deferred. Requests made while flipping, starting the
     * preview or paused are dropped. delta 200 gives a duration of 10 and a wait of 200.
     */
    private fun animateRotation(rotation: Int, delta: Int) {
        if (rotating) {
            if (!flipping && !previewStarting && !wasPaused) {
                deferOrApplyRotation(true, rotation, delta)
            }
        } else if (!flipping && !previewStarting && !wasPaused) {
            rotating = true
            val oldRotation = lastRotation.toFloat()
            val newRotation: Float
            val diff =
                if (rotation >= lastRotation) rotation - lastRotation else lastRotation - rotation
            newRotation = if (diff == 270) {
                if (rotation == 0) 360f else (lastRotation - 90).toFloat()
            } else {
                rotation.toFloat()
            }
            val duration = delta / 20
            val waitTime = delta.toLong()
            var d: Drawable? = cameraButton.getDrawable()
            var rd: RotatingDrawable? = null
            if (d is RotatingDrawable) {
                rd = d as RotatingDrawable
                rd.setRange(oldRotation, newRotation, duration, waitTime)
                rd.start()
            } else if (d != null) {
                rd = RotatingDrawable(d, oldRotation, newRotation, duration, waitTime)
                cameraButton.setImageDrawable(rd)
                rd.start()
            }
            d = galleryButton.getDrawable()
            if (d is RotatingDrawable) {
                rd = d as RotatingDrawable
                rd.setRange(oldRotation, newRotation, duration, waitTime)
            } else {
                rd = RotatingDrawable(d, oldRotation, newRotation, duration, waitTime)
                galleryButton.setImageDrawable(rd)
            }
            rd.start()
            d = flashButton.getDrawable()
            if (d is RotatingDrawable) {
                rd = d as RotatingDrawable
                rd.setRange(oldRotation, newRotation, duration, waitTime)
            } else {
                rd = RotatingDrawable(d, oldRotation, newRotation, duration, waitTime)
                flashButton.setImageDrawable(rd)
            }
            rd.start()
            d = flipButton.getDrawable()
            if (d is RotatingDrawable) {
                rd = d as RotatingDrawable
                rd.setRange(oldRotation, newRotation, duration, waitTime)
            } else {
                rd = RotatingDrawable(d, oldRotation, newRotation, duration, waitTime)
                flipButton.setImageDrawable(rd)
            }
            rd.start()
            d = closeButton.getDrawable()
            if (d is RotatingDrawable) {
                rd = d as RotatingDrawable
                rd.setRange(oldRotation, newRotation, duration, waitTime)
            } else {
                // Only the close button's new drawable receives this activity as its
                // AnimationListener; onAnimationEnd is what resets rotating.
                rd = RotatingDrawable(d, oldRotation, newRotation, duration, waitTime, this)
                closeButton.setImageDrawable(rd)
            }
            rd.start()
            lastRotation = rotation
        }
    }

    // Maps the sensor orientation in degrees (-1 when unknown) to a UI rotation, with hysteresis around the edges
    fun handleOrientationChange(orientation: Int) {
        // On landscape-natural devices, readings within 35 degrees of 0, but only when the current
        // rotation is not 90, select 90. Bands 145-215 select 270, 55-125 select 0 and 235-305
        // select 180, and -1 forces 0. Readings in the gaps between bands keep the current
        // rotation; for example, 130 changes nothing.
        if (naturallyLandscape) {
            if (orientation >= 35 && orientation <= 325 || currentRotation == 90 || orientation == -1) {
                if (orientation > 145 && orientation < 215 && currentRotation != 270) {
                    currentRotation = 270
                    animateRotation(270, 200)
                } else if (orientation > 55 && orientation < 125 && currentRotation != 0 || orientation == -1) {
                    currentRotation = 0
                    animateRotation(0, 200)
                } else if (orientation > 235 && orientation < 305 && currentRotation != 180) {
                    currentRotation = 180
                    animateRotation(180, 200)
                }
            } else {
                currentRotation = 90
                animateRotation(90, 200)
            }
        } else if ((orientation >= 35 && orientation <= 325 || currentRotation == 0) && orientation != -1) {
            if (orientation > 145 && orientation < 215 && currentRotation != 180) {
                currentRotation = 180
                animateRotation(180, 200)
            } else if (orientation > 55 && orientation < 125 && currentRotation != 270) {
                currentRotation = 270
                animateRotation(270, 200)
            } else if (orientation > 235 && orientation < 305 && currentRotation != 90) {
                currentRotation = 90
                animateRotation(90, 200)
            }
        } else {
            currentRotation = 0
            animateRotation(0, 200)
        }
    }

    /**
     * With save true, the request is stored and overwrites any earlier one. With save false, the
     * stored request is cleared before it is replayed, so the replay can defer a new request
     * again.
     */
    private fun deferOrApplyRotation(save: Boolean, rotation: Int, delta: Int) {
        if (save) {
            pendingRotation = PointPair(this, rotation, delta)
        } else if (pendingRotation != null) {
            val savedRotation = pendingRotation!!.x
            val savedDelta = pendingRotation!!.y
            pendingRotation = null
            animateRotation(savedRotation, savedDelta)
        }
    }

    /**
     * Builds a box of focusWidth x focusHeight scaled by coefficient; for example, 300 at 1.5
     * gives 450. Its top-left corner starts half a box up and left of the touch, bounded by 0 and
     * the target size minus the box. The box is then mapped through inverseMatrix into camera area
     * coordinates and rounded to integers.
     */
    private fun computeFocusRect(
        focusWidth: Int,
        focusHeight: Int,
        coefficient: Float,
        touchX: Int,
        touchY: Int,
        targetWidth: Int,
        targetHeight: Int
    ): Rect {
        val rawWidth = (focusWidth * coefficient).toInt()
        val rawHeight = (focusHeight * coefficient).toInt()
        val areaX = BitmapUtils.clamp(touchX - rawWidth / 2, 0, targetWidth - rawWidth)
        val areaY = BitmapUtils.clamp(touchY - rawHeight / 2, 0, targetHeight - rawHeight)
        val rect = RectF(
            areaX.toFloat(),
            areaY.toFloat(),
            (areaX + rawWidth).toFloat(),
            (areaY + rawHeight).toFloat()
        )
        inverseMatrix.mapRect(rect)
        return Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom))
    }
}
