/*
 * Shows a captured bitmap, taken from ImagePasser under the "cameraResult" key, in a
 * CropImageView. The user can rotate and crop it, and without a touchscreen can also move, resize
 * or zoom the crop window with buttons. Intent extras read in onCreate choose the layout, screen
 * orientation, profile-picture mode and touch mode. The close button, back key, confirm button,
 * volume keys and a missing image all end in dismissToast. dismissToast stores sourceBitmap under
 * the same key, starts the optional preview intent and finishes. The finished flag makes that
 * happen only once.
 */
package com.seldezo.ui.camera.cropping

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import app.collections.CrashLog
import com.seldezo.client.core.Logger
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoader
import com.seldezo.ui.ListUtils
import com.seldezo.ui.SeldezoActivityBase
import com.seldezo.ui.camera.DeviceOrientation
import com.seldezo.ui.camera.image.BitmapUtils
import com.seldezo.ui.camera.image.CameraImage
import com.seldezo.ui.camera.image.ImagePasser
import net.beltator.R

/**
 * Displays a full-screen captured image that
 * can be cropped, rotated and zoomed.
 */
open class CameraCropActivity : SeldezoActivityBase() {
    private var finished = false
    private var sourceBitmap: Bitmap? = null
    var cropView: CropImageView? = null
    private var confirmButton: ImageButton? = null
    private lateinit var rotateButton: ImageButton
    private lateinit var closeButton: ImageButton
    private lateinit var leftButton: ImageButton
    private lateinit var upButton: ImageButton
    private lateinit var downButton: ImageButton
    private lateinit var rightButton: ImageButton
    private lateinit var scaleHeightUpButton: ImageButton
    private lateinit var scaleHeightDownButton: ImageButton
    private lateinit var scaleWidthUpButton: ImageButton
    private lateinit var scaleWidthDownButton: ImageButton
    private lateinit var zoomInButton: ImageButton
    private lateinit var zoomOutButton: ImageButton
    private var paused = false
    private var profilePicture = false
    private var usingTouchscreen = false
    private var layoutOrientation: DeviceOrientation? = null
    private var requestedOrientation = 0
    private var cameraResultKey: String? = null
    private var rotationDegrees = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window feature and flags are set before super.onCreate and setContentView, since
        // requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        super.onCreate(savedInstanceState)
        ServiceLocator.fileStore.logInfo("(CAMERA) CameraCropActivity opening")
        // Kept so that dismissToast and onPause store the image back under the same name.
        cameraResultKey = intent.getStringExtra("cameraResult")
        val cameraImage = ImagePasser.takeCameraImage(intent.getStringExtra("cameraResult"))
	    // With no image to crop, dismissToast stores an empty CameraImage, forwards to the preview
	    // intent if present, and finishes.
	    if (cameraImage?.bitmap == null) {
		    dismissToast()
		    return
	    }
	    sourceBitmap = cameraImage.bitmap

	    layoutOrientation = intent.getSerializableExtra("layoutOrientation") as DeviceOrientation?
        requestedOrientation = intent.getIntExtra("orientation", 0)
        // Each DeviceOrientation has its own layout; a missing extra falls back to the portrait
        // layout.
        when (layoutOrientation) {
	        DeviceOrientation.PORTRAIT -> setContentView(R.layout.activity_camera_crop)
	        DeviceOrientation.REVERSE_PORTRAIT -> setContentView(R.layout.activity_camera_crop_reverse_portrait)
	        DeviceOrientation.LANDSCAPE -> setContentView(R.layout.activity_camera_crop_landscape)
	        DeviceOrientation.REVERSE_LANDSCAPE -> setContentView(R.layout.activity_camera_crop_reverse_landscape)
	        null -> setContentView(R.layout.activity_camera_crop)
        }
	    setRequestedOrientation(requestedOrientation)
	    profilePicture = intent.getBooleanExtra("profilePicture", false)
	    usingTouchscreen = intent.getBooleanExtra("usingTouchscreen", true)
        cropView = findViewById(R.id.cropImageView)
        cropView?.apply {
            try {
                val bitmap = sourceBitmap!!
                // The view receives its own copy of the bitmap; on OutOfMemoryError the view and
                // sourceBitmap share one bitmap, and a null sourceBitmap throws
                // NullPointerException from the !! above.
                setImageBitmap(bitmap.copy(BitmapUtils.getConfigOrDefault(bitmap), false))
            } catch (e: OutOfMemoryError) {
                ServiceLocator.fileStore.logError("(CAMERA) Out of memory while copying bitmap, bitmaps are the same!", null)
                cropView?.setImageBitmap(sourceBitmap)
            } catch (e: NullPointerException) {
                ServiceLocator.fileStore.logError("(CAMERA) Bitmap was null", null)
                CrashLog.logException(e)
                dismissToast()
                // Leaves only this apply block; the button setup after it still runs.
                return@apply
            }
            if (usingTouchscreen) {
                // The snap radius is 15 dp converted to pixels, for example 30 px at density 2.0.
                setSnapRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15f, this@CameraCropActivity.resources.displayMetrics).toInt())
            }
            setScaleType(CropScaleType.FIT_CENTER)

            // If the content view has been laid out, set the max width/height immediately,
            // otherwise set them from a global layout listener
            val view: View = this@CameraCropActivity.findViewById(android.R.id.content)
            // Before the first layout pass the content view reports zero size, so the limits are
            // left to CropLayoutListener.
            if (view.width > 0 && view.height > 0) {
                setMaxHeight(view.height)
                setMaxWidth(view.width)
            } else {
                view.getViewTreeObserver().addOnGlobalLayoutListener(CropLayoutListener(this@CameraCropActivity, view))
            }
            // Profile pictures get a locked 1:1 crop with no guidelines; other images get an
            // unlocked crop with a 320 by 320 minimum result size and guidelines shown on touch.
            if (profilePicture) {
                setAspectRatio(1, 1)
                setGuidelines(CropGuidelines.OFF)
                setLocked(true)
            } else {
                setMinCropResultSize(320, 320)
                setGuidelines(CropGuidelines.ON_TOUCH)
                setLocked(false)
            }
        }

    closeButton = findViewById(R.id.cropCloseButton)
    closeButton.setOnClickListener(object:View.OnClickListener {
        override fun onClick(v: View?) {
            dismissToast()
        }
    })

    confirmButton = findViewById(R.id.confirmCropButton)
        confirmButton?.apply {
            setOnClickListener {
                // Ignores taps once the screen has started closing.
                if (finished) return@setOnClickListener
                cropAndConfirm()
            }

            // Gives the confirm button initial focus.
            requestFocus()

        }

    rotateButton = findViewById(R.id.rotateButton)
    rotateButton.setOnClickListener {
        if (finished) return@setOnClickListener
        cropView?.rotateImage(90)
        // The angle is tracked modulo 360 only for logging, for example 270 + 90 gives 0.
        rotationDegrees = (rotationDegrees + 90) % 360
        Logger.logInfo("(CAMERA) Rotating image 90 degrees; $rotationDegrees total.")
    }

        // These buttons are looked up only without a touchscreen, so their lateinit fields stay
        // uninitialized otherwise.
        if (!usingTouchscreen) {
            (findViewById<View?>(R.id.touchlessLayout) as RelativeLayout?)!!.visibility = View.VISIBLE

            leftButton = findViewById(R.id.leftButton)
            leftButton.setOnClickListener {
                // Every move and resize uses one step of 10 dp, for example 30 px at density 3.0;
                // the negative step moves toward the left.
                cropView?.moveCropWindow((-getMoveStepPx()).toFloat(), 0f)
            }

            upButton =findViewById(R.id.upButton)
            upButton.setOnClickListener {
                cropView?.moveCropWindow(0f, (-getMoveStepPx()).toFloat())
            }

            downButton = findViewById(R.id.downButton)
            downButton.setOnClickListener {
                cropView?.moveCropWindow(0f, getMoveStepPx().toFloat())
            }

            rightButton = findViewById(R.id.rightButton)
            rightButton.setOnClickListener {
                cropView?.moveCropWindow(getMoveStepPx().toFloat(), 0f)
            }

            zoomInButton = findViewById(R.id.zoomInButton)
            zoomInButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Zoom in and zoom out pass the reciprocal factors 2 and 0.5.
                    cropView?.zoomImage(2f)
                }
            })

            zoomOutButton = findViewById(R.id.zoomOutButton)
            zoomOutButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    cropView?.zoomImage(0.5f)
                }
            })

            scaleHeightUpButton = findViewById(R.id.scaleHeightUpButton)
            scaleHeightUpButton.setOnClickListener {
                cropView?.scaleCropHeight(getMoveStepPx().toFloat())
            }

            scaleHeightDownButton = findViewById(R.id.scaleHeightDownButton)
            scaleHeightDownButton.setOnClickListener {
                cropView?.scaleCropHeight((-getMoveStepPx()).toFloat())
            }

            scaleWidthUpButton = findViewById(R.id.scaleWidthUpButton)
            scaleWidthUpButton.setOnClickListener {
                cropView?.scaleCropWidth(getMoveStepPx())
            }

            scaleWidthDownButton = findViewById(R.id.scaleWidthDownButton)
            scaleWidthDownButton.setOnClickListener {
                cropView?.scaleCropWidth(-getMoveStepPx())
            }

            // In profile mode the aspect ratio is locked, so the width and height buttons are
            // hidden and zoom is shown instead.
            if (profilePicture) {
                scaleWidthUpButton.setVisibility(View.INVISIBLE)
                scaleWidthDownButton.setVisibility(View.INVISIBLE)
                scaleHeightDownButton.setVisibility(View.INVISIBLE)
                scaleHeightUpButton.setVisibility(View.INVISIBLE)
                zoomInButton.setVisibility(View.VISIBLE)
                zoomOutButton.setVisibility(View.VISIBLE)
            }
        }

        confirmButton?.let {
            ImageLoader.applyViewTextStyled(it, "ic_accept", IconStyle.WHITE_WITH_SHADOW, ListUtils.getDimensionPixelSize(R.dimen.camera_button_icon_size))
        }
        ImageLoader.applyTextStyle(closeButton, "ic_back", IconStyle.WHITE_WITH_SHADOW)
        ImageLoader.applyTextStyle(rotateButton, "ic_rotate", IconStyle.WHITE_WITH_SHADOW)
        // Guarded by the same touchscreen check, because reading those uninitialized lateinit
        // buttons would throw UninitializedPropertyAccessException.
        if (!usingTouchscreen) {
            ImageLoader.applyTextStyle(leftButton, "ic_move_crop_left", IconStyle.WHITE_WITH_SHADOW)
            ImageLoader.applyTextStyle(rightButton, "ic_move_crop_right", IconStyle.WHITE_WITH_SHADOW)
            ImageLoader.applyTextStyle(upButton, "ic_move_crop_up", IconStyle.WHITE_WITH_SHADOW)
            ImageLoader.applyTextStyle(downButton, "ic_move_crop_down", IconStyle.WHITE_WITH_SHADOW)
            if (!profilePicture) {
                ImageLoader.applyTextStyle(scaleHeightUpButton, "ic_increase_crop_height",IconStyle.WHITE_WITH_SHADOW)
                ImageLoader.applyTextStyle(scaleHeightDownButton,"ic_decrease_crop_height",IconStyle.WHITE_WITH_SHADOW)
                ImageLoader.applyTextStyle(scaleWidthUpButton,"ic_increase_crop_width",IconStyle.WHITE_WITH_SHADOW)
                ImageLoader.applyTextStyle(scaleWidthDownButton,"ic_decrease_crop_width",IconStyle.WHITE_WITH_SHADOW)
            } else {
                ImageLoader.applyTextStyle(zoomInButton, "ic_magnify_plus_outline",IconStyle.WHITE_WITH_SHADOW)
                ImageLoader.applyTextStyle(zoomOutButton,"ic_magnify_minus_outline",IconStyle.WHITE_WITH_SHADOW)
            }
        }
    }

    /**
     * Replaces sourceBitmap with the cropped image and closes through dismissToast. If cropping
     * yields null, there is no crop view, or memory runs out, the uncropped image is passed on
     * instead.
     */
    private fun cropAndConfirm() {
        if (finished) {
            return;
        }
        try {
            // With a null cropView the safe call yields null, which reaches the error branch.
            cropView?.getCroppedImage().let {
                if (it != null) {
                    sourceBitmap = it
                    Logger.logInfo("(CAMERA) Cropped image; includes $rotationDegrees degree rotation")
                } else {
                    ServiceLocator.fileStore.logError("(CAMERA) Cropped bitmap was null!", null)
                }
            }

        } catch (e: OutOfMemoryError) {
            ServiceLocator.fileStore.logError("(CAMERA) Out of memory while cropping bitmap!", null)
        }
        dismissToast()
    }

    /**
     * Converts 10 dp to whole pixels for the current display density.
     */
    private fun getMoveStepPx(): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10f, resources.displayMetrics).toInt()
    }

    override fun finish() {
        super.finish()
        ServiceLocator.fileStore.logInfo("(CAMERA) CameraCropActivity finishing")
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceLocator.fileStore.logInfo("(CAMERA) CameraCropActivity destroyed")
        // Releases the crop view and drops the view references after destruction.
        cropView?.apply { release() }
        cropView = null
        confirmButton = null
    }

    private fun dismissToast() {
        if (finished) {
            return;
        }
        // Set first, so a second call, such as a back press after confirming, returns at once.
        finished = true

        // The next screen finds the image under the same key; it may be the original, the cropped
        // bitmap, or null.
        ImagePasser.putCameraImage(cameraResultKey, CameraImage(sourceBitmap))
        var previewIntent = intent!!.getParcelableExtra<Intent>("previewIntent")
        // Without a previewIntent extra, the activity only stores the image and finishes.
        previewIntent?.let {
            intent?.let { intent ->
                it.putExtra("captionMarginTop", intent.getIntExtra("captionMarginTop", -1))
                it.putExtra("captionText", intent.getStringExtra("captionText"))
                it.putExtra("captionVisibility", intent.getIntExtra("captionVisibility", View.INVISIBLE))
                it.putExtra("usingTouchscreen", usingTouchscreen)
            }
            it.putExtra("comingFromCrop", true)
            startActivity(previewIntent)
        }
        finish()
    }

    override public fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dismissToast()
                return true
            }

            // Either volume key confirms the crop, and returning true keeps the key from changing
            // the volume.
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> {
                cropAndConfirm()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override public fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Key-up of the volume keys is consumed as well, matching the key-down handling.
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override public fun onPause() {
        super.onPause()
        paused = true
        // While the screen is still open, the image is stored under its key again; onResume takes
        // it back under the same key and discards the result.
        if (!finished) {
            ImagePasser.putCameraImage(cameraResultKey, CameraImage(sourceBitmap))
        }
    }

    override fun onResume() {
        super.onResume()
        ListUtils.setImmersiveMode(this)
        ImagePasser.takeCameraImage(cameraResultKey)
        // paused is only ever set to true, so this block runs only on a resume that comes before
        // any onPause.
        if (!paused) {
            paused = false
            ListUtils.disableRotationAnimation(this)
        }
    }

    override fun setTheme(resid: Int) {
        // The requested theme id is ignored; the fullscreen black theme is always applied.
        super.setTheme(R.style.Fullscreen_Black)
    }


}
