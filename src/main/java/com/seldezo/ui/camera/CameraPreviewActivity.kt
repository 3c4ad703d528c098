/*
 * Shows a captured or gallery-picked photo full screen, lets the user place an editable caption
 * over it, and offers crop, retake and pick-another actions before the result is handed back
 * through ImagePasser under the cameraResult key. onCreate picks a layout from the photo rotation
 * or the display rotation, wires the buttons and caption listeners, and takes the bitmap that
 * ImagePasser holds for cameraResult. onResume then locks the screen orientation and rotates the
 * bitmap once when needsRotation is set. The caption position lives in captionTop, is clamped
 * between imageTop and maxCaptionTop, and is written into captionLayout's topMargin. The exits in
 * this class go through closeWithResult, which on confirm draws the caption into its own bitmap,
 * rescales its offset to bitmap pixels and sends both images, and the closing flag keeps listeners
 * from acting after that.
 */
package com.seldezo.ui.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.InputType
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import app.collections.CrashLog
import app.collections.LongValue
import com.seldezo.client.core.AppLog
import app.util.BufferPool

import com.seldezo.client.core.Logger
import com.seldezo.platform.DeviceInfo
import com.seldezo.platform.MessageDispatcher
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.Strings
import com.seldezo.platform.WeakMessageHandler
import com.seldezo.ui.ActivityHost
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.ImagePickActivity
import com.seldezo.ui.ListUtils
import com.seldezo.ui.SeldezoActivityBase
import com.seldezo.ui.SeldezoBase
import com.seldezo.ui.camera.cropping.CameraCropActivity
import com.seldezo.ui.camera.image.BitmapUtils
import com.seldezo.ui.camera.image.CameraImage
import com.seldezo.ui.camera.image.CaptionImage
import com.seldezo.ui.camera.image.ImagePasser

import net.beltator.R

/**
 * Acts as the MessageDispatcher for myBackThread, but its receiveMessage ignores every message.
 */
class CameraPreviewActivity : SeldezoActivityBase(), MessageDispatcher {
	@JvmField
	internal var bitmap: Bitmap? = null
	/**
	 * Key under which ImagePasser stores and returns the CameraImage and the caption; it is
	 * forwarded to the capture, crop and gallery-pick screens.
	 */
	private var cameraResult: String? = null
	/**
	 * Result code kept by the first closeWithResult. Its default 0 equals
	 * Activity.RESULT_CANCELED, which is the code openCameraCapture closes with.
	 */
	private var closeResult: Int = 0
	/**
	 * Layout orientation chosen in onCreate; stays null when the rotation matches no case. It
	 * selects butt1 and butt4 and is forwarded to the crop screen.
	 */
	private var orientation: DeviceOrientation? = null
	/**
	 * The ActivityInfo screen orientation requested in onResume, forwarded to the crop screen as
	 * "orientation".
	 */
	private var currentOrientation: Int = 0
	/**
	 * Created at the end of onCreate. Gallery-result handling uses its position to size the
	 * decoded bitmap and its title to report errors.
	 */
	private var imageListener: ActivityHost? = null
	@JvmField
	internal var myBackThread: WeakMessageHandler? = null

	private lateinit var galleryButton: ImageButton
	private lateinit var retakeButton: ImageButton
	@JvmField
	internal var imageView: ImageView? = null
	internal lateinit var confirmButton: ImageButton
	private lateinit var closeButton: ImageButton
	private lateinit var captionButton: ImageButton
	internal lateinit var captionView: CaptionView
	internal lateinit var invisibleCaptionView: CaptionView
	internal lateinit var captionLayout: RelativeLayout
	private lateinit var cropButton: ImageButton
	/**
	 * The arrow buttons are shown only in key-navigation mode, where each press moves the caption
	 * by 10 px.
	 */
	internal lateinit var downButton: ImageButton
	internal lateinit var upButton: ImageButton
	@JvmField
	internal var profilePicture: Boolean = false
	private var backCamera: Boolean = false
	/**
	 * Photo rotation in degrees from the intent, or -1 when the extra is absent. It drives the
	 * layout in onCreate, the orientation lock in onResume and the bitmap rotation.
	 */
	private var savePhotoRotation: Int = 0
	private var saveNaturallyLandscape: Boolean = false
	/**
	 * When false, the layout follows the current display rotation instead of savePhotoRotation.
	 */
	private var saveComingFromCamera: Boolean = false
	/**
	 * Set by the first onPause; onResume applies the orientation lock only while this is still
	 * false.
	 */
	private var paused: Boolean = false
	/**
	 * Set once the capture screen has been started. closeWithResult then sends no result of its
	 * own, because the new screen takes over the flow.
	 */
	private var startedCamera: Boolean = false
	private var confirmed: Boolean = false
	/**
	 * Set once the crop screen has been started. The bitmap then belongs to the crop flow, so it
	 * is neither sent as a result nor recycled here.
	 */
	private var startedCrop: Boolean = false
	private var closing: Boolean = false
	/**
	 * Decided in closeWithResult. It is true only when the image was neither confirmed nor handed
	 * to crop, and onDestroy recycles the bitmap only in that case.
	 */
	private var ownsBitmap: Boolean = false
	/**
	 * True while imageView displays bitmap itself rather than a copy. On confirm, closeWithResult
	 * then detaches it from the view.
	 */
	private var outOfMemory: Boolean = false
	/**
	 * Taken from !image.fit in onCreate and consumed once in onResume.
	 */
	private var needsRotation: Boolean = false
	private var lastTouchX: Float = 0.toFloat()
	private var lastTouchY: Float = 0.toFloat()
	/**
	 * Top margin of captionLayout in view pixels. -1 means the caption has not been placed yet, so
	 * showCaption centers it. On confirm the value is converted to bitmap pixels.
	 */
	@JvmField
	internal var captionTop: Int = -1
	/**
	 * Gap between the finger's raw Y and the caption top at ACTION_DOWN, so the caption keeps the
	 * same grip point while dragged.
	 */
	private var touchYOffset: Int = 0
	private var captionHasFocus: Boolean = false
	private var captionStartedMoving: Boolean = false
	/**
	 * Upper and lower limits for captionTop, refreshed by updateCaptionBounds from the displayed
	 * image rectangle.
	 */
	private var maxCaptionTop: Int = 0
	private var imageTop: Int = 0
	/**
	 * View-relative Y at ACTION_DOWN, used for the 10 px threshold before a touch counts as a
	 * drag.
	 */
	private var initialTouchY: Float = 0.toFloat()
	@JvmField
	internal var finalCaptionPos: Int = 0
	@JvmField
	internal var finalImageHeight: Int = 0
	@JvmField
	internal var controlsMoved = false
	@JvmField
	internal var captionMovedDown: Boolean = false
	@JvmField
	internal var movedUp: Boolean = false
	@JvmField
	internal var butt1: View? = null
	@JvmField
	internal var butt4: View? = null
	@JvmField
	internal var usingTouchscreen = true
	/**
	 * Hides the gallery and caption controls and turns off caption touch handling and the
	 * keyboard.
	 */
	private var saveProfileOnly: Boolean = false

	/**
	 * Sets imageTop to the top inset of the displayed image and maxCaptionTop to the lowest top
	 * that keeps the caption's bottom inside the image, assuming equal insets above and below.
	 * Example: view height 1000, inset 125, caption 80 gives imageTop 125 and maxCaptionTop 795,
	 * so the caption's bottom is at 875 = 1000 - 125. When no rectangle is available, the old
	 * bounds stay.
	 */
	private fun updateCaptionBounds() {
		val view = imageView
		if (view != null && captionView != null && captionLayout != null) {
			val rect = ListUtils.getImageDisplayRect(view)
			if (rect != null) {
				// In touch mode only the caption text must fit; in key mode the whole layout,
				// including the arrow buttons, must fit.
				if (usingTouchscreen) {
					maxCaptionTop = imageView!!.height - rect!![1] - captionView.height
				} else {
					maxCaptionTop = imageView!!.height - rect!![1] - captionLayout.height
				}
				imageTop = rect!![1]
			}
		}
	}

	/**
	 * Rearranges the RelativeLayout rules so downButton sits above the caption, left of upButton.
	 * addRule(verb, 0) removes a rule, which is how the BELOW and parent-end rules are dropped.
	 * controlsMoved makes repeated calls do nothing.
	 */
	fun moveDownButtonAboveCaption() {
		if (!controlsMoved) {
			controlsMoved = true
			val layoutParams = downButton.layoutParams as RelativeLayout.LayoutParams
			layoutParams.addRule(RelativeLayout.BELOW, 0)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0)
			}
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
			layoutParams.addRule(RelativeLayout.ABOVE, captionView.id)
			layoutParams.addRule(RelativeLayout.LEFT_OF, upButton.id)
			downButton.layoutParams = layoutParams
			downButton.invalidate()
		}
	}

	/**
	 * Reverses moveDownButtonAboveCaption by pinning downButton below the caption at the parent's
	 * end, and clears controlsMoved. Unlike its counterpart, it has no guard.
	 */
	fun moveDownButtonBelowCaption() {
		val layoutParams = downButton.layoutParams as RelativeLayout.LayoutParams
		layoutParams.addRule(RelativeLayout.ABOVE, 0)
		layoutParams.addRule(RelativeLayout.LEFT_OF, 0)
		layoutParams.addRule(RelativeLayout.BELOW, captionView.id)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
		}
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
		controlsMoved = false
		downButton.layoutParams = layoutParams
		downButton.invalidate()
	}

	/**
	 * Pulls captionTop up by |upButton.height - 10| (a 48 px button gives 38 px), undoing the
	 * shift added by moveUpButtonBelowCaption. It then puts upButton back at the parent's end and
	 * the caption below it. The new captionTop is not clamped here.
	 */
	fun moveUpButtonAboveCaption() {
		captionTop -= Math.abs(upButton.height - 10.0f).toInt()
		val layoutParams = captionLayout.layoutParams as RelativeLayout.LayoutParams
		layoutParams.topMargin = captionTop
		captionLayout.layoutParams = layoutParams
		captionLayout.invalidate()
		val upParams = upButton.layoutParams as RelativeLayout.LayoutParams
		upParams.addRule(RelativeLayout.BELOW, 0)
		upParams.addRule(RelativeLayout.LEFT_OF, 0)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			upParams.addRule(RelativeLayout.ALIGN_PARENT_END)
		}
		upParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
		val captionParams = captionView.layoutParams as RelativeLayout.LayoutParams
		captionParams.addRule(RelativeLayout.BELOW, upButton.id)
		captionParams.addRule(RelativeLayout.CENTER_VERTICAL)
		captionMovedDown = false
		upButton.layoutParams = upParams
		upButton.invalidate()
		captionView.layoutParams = captionParams
		captionView.invalidate()
	}

	/**
	 * Moves upButton under the caption, left of downButton, and pushes captionTop down by the same
	 * |height - 10| amount. keepCaptionTop skips that shift. captionMovedDown makes this run once
	 * until moveUpButtonAboveCaption resets it.
	 */
	fun moveUpButtonBelowCaption(keepCaptionTop: Boolean) {
		if (!captionMovedDown) {
			captionMovedDown = true
			if (!keepCaptionTop) {
				captionTop += Math.abs(upButton.height - 10.0f).toInt()
			}
			val layoutParams = captionLayout.layoutParams as RelativeLayout.LayoutParams
			layoutParams.topMargin = captionTop
			captionLayout.layoutParams = layoutParams
			captionLayout.invalidate()
			val upParams = upButton.layoutParams as RelativeLayout.LayoutParams
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				upParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0)
			}
			upParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
			upParams.addRule(RelativeLayout.BELOW, captionView.id)
			upParams.addRule(RelativeLayout.LEFT_OF, downButton.id)
			val captionParams = captionView.layoutParams as RelativeLayout.LayoutParams
			captionParams.addRule(RelativeLayout.BELOW, 0)
			captionParams.addRule(RelativeLayout.CENTER_VERTICAL, 0)
			upButton.layoutParams = upParams
			upButton.invalidate()
			captionView.layoutParams = captionParams
			captionView.invalidate()
		}
	}

	private fun updateCropVisibility() {
		// Uses INVISIBLE rather than GONE so the neighbouring buttons keep their places.
		val hidden = profilePicture && ImagePickActivity.fromCamera
		cropButton.setVisibility(if (hidden) View.INVISIBLE else View.VISIBLE)
	}

	private fun updateIcons() {
		ImageLoaderFacade.applyViewTextStyled(
			confirmButton,
			"ic_accept",
			IconStyle.WHITE_WITH_SHADOW,
			ListUtils.getDimensionPixelSize(R.dimen.camera_button_icon_size)
		)
		// The gallery button shows the other source: a folder when the current image came from the
		// camera, a camera otherwise. It is refreshed after setPreviewBitmap flips fromCamera to
		// false.
		ImageLoaderFacade.applyTextStyle(
			galleryButton,
			if (ImagePickActivity.fromCamera) "ic_folder" else "ic_camera",
			IconStyle.WHITE_WITH_SHADOW
		)
		ImageLoaderFacade.applyTextStyle(closeButton, "ic_cancel", IconStyle.WHITE_WITH_SHADOW)
		ImageLoaderFacade.applyTextStyle(retakeButton, "ic_replay", IconStyle.WHITE_WITH_SHADOW)
		ImageLoaderFacade.applyTextStyle(captionButton, "ic_comment_text", IconStyle.WHITE_WITH_SHADOW)
		ImageLoaderFacade.applyTextStyle(cropButton, "ic_crop_image", IconStyle.WHITE_WITH_SHADOW)
		ImageLoaderFacade.applyTextStyle(upButton, "ic_move_crop_up", IconStyle.WHITE_WITH_SHADOW)
		ImageLoaderFacade.applyTextStyle(downButton, "ic_move_crop_down", IconStyle.WHITE_WITH_SHADOW)
	}

	/**
	 * Moves focus off the caption first so its focus listeners close the keyboard and re-clamp the
	 * position. It then drops any in-progress IME composition before closeWithResult draws the
	 * caption into a bitmap.
	 */
	private fun confirmCaption() {
		if (closing)
			return
		if (captionHasFocus)
			imageView!!.requestFocus()
		val text = captionView
		text.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
		text.clearComposingText()

		confirmed = true
		closeWithResult(Activity.RESULT_OK)
	}

	/**
	 * startedCamera is set before closing, so closeWithResult sends no result and leaves the
	 * capture screen, which receives the same cameraResult key, to continue the flow. The
	 * transition animation is turned off.
	 */
	private fun openCameraCapture() {
		startedCamera = true
		ListUtils.disableRotationAnimation(this)
		val capture = Intent(
			this@CameraPreviewActivity,
			CameraCaptureActivity::class.java
		)
		capture.putExtra("profilePicture", profilePicture)
		capture.putExtra("profileOnly", saveProfileOnly)
		capture.putExtra("backCamera", backCamera)
		capture.putExtra("cameraResult", cameraResult)
		startActivity(capture)
		overridePendingTransition(0, 0)
		closeWithResult(closeResult)
	}

	/**
	 * The arrows are hidden here only in key mode, because showCaption already set them GONE in
	 * touch mode.
	 */
	private fun hideCaption() {
		captionLayout.setVisibility(View.INVISIBLE)
		captionView.setVisibility(View.INVISIBLE)
		if (!usingTouchscreen) {
			upButton.setVisibility(View.INVISIBLE)
			downButton.setVisibility(View.INVISIBLE)
		}
		captionView.clearFocus()
	}

	public override fun finish() {
		super.finish()
		AppLog.logMessage("(CAMERA) CameraPreviewActivity finishing", "entry", "(CAMERA) CameraPreviewActivity finishing")
	}

	/**
	 * Only RESULT_OK results are acted on; any other result leaves the preview open. Request 36 is
	 * the gallery pick launched from lastGalleryIntent.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, returnedIntent: Intent?) {
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				36 -> {
					if (returnedIntent != null) {
						ServiceLocator.getLogger().logInfo("(CAMERA) onActivityResult: handling image pick from gallery")
						val selectedImage = returnedIntent.data
						if (selectedImage == null) {
							AppLog.logError("(CAMERA) Unable to acquire image", "entry", "(CAMERA) Unable to acquire image", null)
						} else {
							val host = imageListener
							if (host != null) {
								var useImage: Boolean? = null
								var handled = false
								try {
									// Decodes a downscaled bitmap sized by the host's position,
									// then applies any EXIF rotation matrix. useImage becomes
									// non-null once decoding succeeded, which later selects the
									// resize error over the open or capture error.
									var bitmap = Strings.loadDownscaledBitmap(selectedImage, host.position)
									if (bitmap != null) {
										val matrix = Strings.getExifMatrix(selectedImage, LongValue())
										useImage = true
										if (matrix != null) {
											try {
												val rotated = Bitmap.createBitmap(
													bitmap,
													0,
													0,
													bitmap.width,
													bitmap.height,
													matrix,
													true
												)
												// createBitmap may return the same object, for
												// example for an identity matrix, so the source is
												// recycled only when a new bitmap was made.
												if (rotated != null && bitmap !== rotated) {
													bitmap.recycle()
													bitmap = rotated
												}
											} catch (e: Throwable) {
												val errMsg =
													"(CAMERA) Error while creating bitmap with EXIF info: (" + e.javaClass.name + "; " + e.message + ")"
												Logger.logWarning(errMsg)
											}
										}

										// The identity check keeps setPreviewBitmap from recycling
										// the very bitmap it is about to show.
										if (this@CameraPreviewActivity.bitmap !== bitmap) {
											setPreviewBitmap(bitmap)
										}
										handled = true
									} else {
										ServiceLocator.getLogger().logError("(CAMERA) File cannot be decoded as image", null)
									}
								} catch (t: Throwable) {
									val errMsg = "(CAMERA) Failed to process image (" + t.javaClass.name + "; " + t.message + ")"
									Logger.logWarning(errMsg)
								}

								// On failure, the host's title shows the matching error and the
								// gallery is opened again with the same request code so the user
								// can choose another file.
								if (!handled) {
									if (useImage != null) {
										host.setTitle(ServiceLocator.getLocalizer().getString("profile_error_picture_resize"))
									} else {
										if (ImagePickActivity.fromCamera)
											host.setTitle(ServiceLocator.getLocalizer().getString("profile_error_picture_capture"))
										else
											host.setTitle(ServiceLocator.getLocalizer().getString("profile_error_picture_open"))
									}
									host.refresh()
									val pick = ImagePickActivity.lastGalleryIntent
									if (pick != null) {
										startActivityForResult(pick, 36)
									}
								}
							}
						}
					} else {
						// A successful pick that returns no intent closes the preview as
						// cancelled.
						closeWithResult(Activity.RESULT_CANCELED)
					}
				}
				else -> {
					closeWithResult(Activity.RESULT_CANCELED)
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, returnedIntent)
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onCreate(savedInstanceState: Bundle?) {
		// Window features must be requested before content is set, so the window setup comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		val window = getWindow()
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

		super.onCreate(savedInstanceState)

		profilePicture = intent.getBooleanExtra("profilePicture", false)
		backCamera = intent.getBooleanExtra("backCamera", false)
		savePhotoRotation = intent.getIntExtra("photoRotation", -1)
		saveNaturallyLandscape = intent.getBooleanExtra("naturallyLandscape", false)
		saveComingFromCamera = intent.getBooleanExtra("comingFromCamera", false)
		cameraResult = intent.getStringExtra("cameraResult")
		saveProfileOnly = intent.getBooleanExtra("profileOnly", false)

		Logger.logInfo("(CAMERA) CameraPreviewActivity opening - photoRotation: " + savePhotoRotation + ", naturallyLandscape: " + saveNaturallyLandscape + ", gallery: " + !ImagePickActivity.fromCamera + ", comingFromCamera: " + saveComingFromCamera + ", profilePicture: " + profilePicture)

		val layout: Int
		// Both branches map the same degrees to the same layout: 0 gives portrait, 90 landscape,
		// 180 reverse portrait and 270 reverse landscape. Any other value gives the portrait
		// layout and leaves orientation null.
		if (saveComingFromCamera) {
			val pr = savePhotoRotation
			if (saveNaturallyLandscape) {
				if (pr == 90) {
					orientation = DeviceOrientation.LANDSCAPE
					layout = R.layout.activity_camera_preview_landscape
				} else if (pr == 270) {
					orientation = DeviceOrientation.REVERSE_LANDSCAPE
					layout = R.layout.activity_camera_preview_reverse_landscape
				} else if (pr == 0) {
					orientation = DeviceOrientation.PORTRAIT
					layout = R.layout.activity_camera_preview
				} else if (pr == 180) {
					orientation = DeviceOrientation.REVERSE_PORTRAIT
					layout = R.layout.activity_camera_preview_reverse_portrait
				} else {
					layout = R.layout.activity_camera_preview
				}
			} else {
				if (pr == 0) {
					orientation = DeviceOrientation.PORTRAIT
					layout = R.layout.activity_camera_preview
				} else if (pr == 180) {
					orientation = DeviceOrientation.REVERSE_PORTRAIT
					layout = R.layout.activity_camera_preview_reverse_portrait
				} else if (pr == 270) {
					orientation = DeviceOrientation.REVERSE_LANDSCAPE
					layout = R.layout.activity_camera_preview_reverse_landscape
				} else if (pr == 90) {
					orientation = DeviceOrientation.LANDSCAPE
					layout = R.layout.activity_camera_preview_landscape
				} else {
					layout = R.layout.activity_camera_preview
				}
			}
		} else {
			// The display rotation is compared with ActivityInfo orientation constants. When
			// isLandscapeReversed is true, the two landscape layouts are swapped.
			val rotation = SeldezoBase.getInstance().displayRotation
			if (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				orientation = DeviceOrientation.PORTRAIT
				layout = R.layout.activity_camera_preview
			} else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				orientation = DeviceOrientation.REVERSE_PORTRAIT
				layout = R.layout.activity_camera_preview_reverse_portrait
			} else if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				layout =
					if (SeldezoBase.getInstance().isLandscapeReversed()) R.layout.activity_camera_preview_reverse_landscape else R.layout.activity_camera_preview_landscape
				orientation =
					if (SeldezoBase.getInstance().isLandscapeReversed()) DeviceOrientation.REVERSE_LANDSCAPE else DeviceOrientation.LANDSCAPE
			} else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				layout =
					if (SeldezoBase.getInstance().isLandscapeReversed()) R.layout.activity_camera_preview_landscape else R.layout.activity_camera_preview_reverse_landscape
				orientation =
					if (SeldezoBase.getInstance().isLandscapeReversed()) DeviceOrientation.LANDSCAPE else DeviceOrientation.REVERSE_LANDSCAPE
			} else {
				layout = R.layout.activity_camera_preview
			}
		}
		setContentView(layout)
		imageView = findViewById<View>(R.id.takenImageView) as ImageView
		imageView!!.setFocusableInTouchMode(true)
		imageView!!.setFocusable(true)
		// When focus comes back to the image from the caption, this restores immersive mode,
		// recomputes the bounds and re-clamps captionTop into them.
		imageView!!.onFocusChangeListener = object : View.OnFocusChangeListener {
			override fun onFocusChange(view: View, hasFocus: Boolean) {
				if (hasFocus && !closing) {
					val captionHadFocus = captionHasFocus
					if (captionHadFocus) {
						captionHasFocus = false
						ListUtils.setImmersiveMode(this@CameraPreviewActivity)
						updateCaptionBounds()
						captionTop = BitmapUtils.clamp(
							captionTop,
							imageTop,
							maxCaptionTop
						)
						val lp =
							captionLayout.getLayoutParams() as android.widget.RelativeLayout.LayoutParams
						lp.topMargin = captionTop
						captionLayout.setLayoutParams(lp)
						captionLayout.invalidate()
					}
				}
			}
		}
		captionLayout = findViewById<View>(R.id.captionLayout) as RelativeLayout
		captionView = findViewById<View>(R.id.captionView) as CaptionView
		// Dragging uses screen coordinates. Example: margin 300 and a press at rawY 650 give
		// touchYOffset 350, so a move to rawY 700 places the caption at 350. A tap that never
		// moves past 10 px instead focuses the caption for editing. Returning !captionHasFocus
		// consumes touches until the caption is focused, after which the EditText handles them
		// itself.
		captionView.setOnTouchListener { v, event ->
			val yinc = event.rawY.toInt()
			val action = event.action and MotionEvent.ACTION_MASK
			when (action) {
				MotionEvent.ACTION_DOWN -> {
					initialTouchY = event.y
					val params = captionLayout.getLayoutParams() as RelativeLayout.LayoutParams
					val pos = params.topMargin
					touchYOffset = yinc - pos
				}

				MotionEvent.ACTION_MOVE -> {
					if (closing)
						return@setOnTouchListener false
					val newY = event.y
					val moveDistance = Math.abs(initialTouchY - newY)
					if (moveDistance > 10.0f) {
						captionStartedMoving = true
						val y = yinc - touchYOffset
						moveCaption(y, false)
					}
				}

				MotionEvent.ACTION_UP -> {
					if (!captionStartedMoving) {
						captionView.requestFocus()
						captionHasFocus = true
					}
					captionStartedMoving = false
				}
			}
			return@setOnTouchListener !captionHasFocus
		}
		// Back from the keyboard hands focus to the image in touch mode, which fires the image's
		// focus listener above.
		captionView.setOnEditTextImeBackListener(object : ImeBackListener {
			override fun onBack() {
				if (usingTouchscreen)
					imageView!!.requestFocus()
			}
		})
		captionView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(
				v: TextView,
				actionId: Int,
				event: KeyEvent?
			): Boolean {
				// Done closes the keyboard and drops focus; an empty caption is hidden completely.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					BufferPool.hideKeyboard(v)
					captionView.clearFocus()
					if (Strings.isEmpty(captionView.text))
						hideCaption()
					return true
				}
				return false
			}
		})
		captionView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
			override fun onFocusChange(v: View, hasFocus: Boolean) {
				if (saveProfileOnly)
					return
				if (hasFocus) {
					BufferPool.showKeyboard(v)
				} else {
					BufferPool.hideKeyboard(v)
					if (Strings.isEmpty(captionView.text))
						hideCaption()
				}
			}
		})
		captionView.addTextChangedListener(CaptionTextWatcher(this))
		invisibleCaptionView = findViewById<View>(R.id.invisibleCaptionView) as CaptionView

		// restoreFromIntent needs a measured content view, so when the view has no size yet, the
		// restore waits for a global layout pass.
		var comingFromCrop = intent.getBooleanExtra("comingFromCrop", false)
		if (comingFromCrop) {
			val content = findViewById<View>(android.R.id.content)
			if (content.width > 0 && content.height > 0)
				restoreFromIntent(null, content)
			else
				content.viewTreeObserver.addOnGlobalLayoutListener(CropRestoreLayoutListener(this, content))
		}
		upButton = findViewById<View>(R.id.upButton) as ImageButton
		// Each arrow press moves the caption 10 px, and moveCaption clamps the result to the image
		// bounds.
		upButton.setOnClickListener {
			movedUp = true
			val y = captionTop - 10.0f
			moveCaption(y.toInt(), false)
		}
		downButton = findViewById<View>(R.id.downButton) as ImageButton
		downButton.setOnClickListener {
			movedUp = false
			val y = captionTop + 10.0f
			moveCaption(y.toInt(), false)
		}
		closeButton = findViewById<View>(R.id.previewCloseButton) as ImageButton
		closeButton.setOnClickListener { closeWithResult(Activity.RESULT_CANCELED) }
		galleryButton = findViewById<View>(R.id.previewGalleryButton) as ImageButton
		// Without a camera the source swap is impossible, so the button is removed. Otherwise it
		// opens the picker when the image came from the camera, and the camera when it came from
		// the gallery.
		if (DeviceInfo.hasCamera()) {
			galleryButton.setOnClickListener {
				if (closing)
					return@setOnClickListener
				if (ImagePickActivity.fromCamera)
					ListUtils.startImagePick(
						this@CameraPreviewActivity,
						imageListener,
						cameraResult,
						false
					)
				else
					openCameraCapture()
			}
		} else {
			galleryButton.setVisibility(View.GONE)
		}

		if (saveProfileOnly) {
			galleryButton.setVisibility(View.GONE)
		}

		confirmButton = findViewById<View>(R.id.confirmButton) as ImageButton
		confirmButton.setOnClickListener {
			if (closing)
				return@setOnClickListener
			confirmCaption()
		}
		// Gives key navigation a starting focus on the confirm button.
		confirmButton.requestFocus()
		retakeButton = findViewById<View>(R.id.retakeButton) as ImageButton
		retakeButton.setOnClickListener {
			if (closing)
				return@setOnClickListener
			// Retake repeats the current source: a new capture for camera images, or the last
			// gallery intent for picked ones.
			if (ImagePickActivity.fromCamera)
				openCameraCapture()
			else {
				val pick = ImagePickActivity.lastGalleryIntent
				if (pick != null) {
					startActivityForResult(pick, 36)
				}
			}
		}
		captionButton = findViewById<View>(R.id.captionButton) as ImageButton
		if (saveProfileOnly) {
			captionButton.setVisibility(View.INVISIBLE)
		}
		captionButton.setOnClickListener {
			if (closing)
				return@setOnClickListener
			if (captionView.getVisibility() == View.VISIBLE)
				hideCaption()
			else
				showCaption(false, false, false)
		}
		cropButton = findViewById<View>(R.id.cropButton) as ImageButton
		// Passes everything the crop screen needs to reopen this preview afterwards: the caption
		// text, margin and visibility, the original intent, and whether the crop button had focus,
		// which tells it whether key navigation is in use. The bitmap itself goes through
		// ImagePasser, and startedCrop makes closeWithResult neither send nor recycle it.
		cropButton.setOnClickListener {
			if (closing)
				return@setOnClickListener
			startedCrop = true
			val crop = Intent(
				this@CameraPreviewActivity,
				CameraCropActivity::class.java
			)
			crop.putExtra("profilePicture", profilePicture)
			crop.putExtra("layoutOrientation", orientation)
			crop.putExtra("orientation", currentOrientation)
			crop.putExtra("usingTouchscreen", getCurrentFocus() !== cropButton)
			crop.putExtra("cameraResult", cameraResult)
			crop.putExtra("captionMarginTop", captionTop)
			val text = captionView.getText()
			crop.putExtra("captionText", if (text == null) "" else text.toString())
			crop.putExtra("previewIntent", getIntent())
			crop.putExtra("captionVisibility", captionView.getVisibility())

			val cameraImage = CameraImage(this@CameraPreviewActivity.bitmap)
			ImagePasser.putCameraImage(cameraResult, cameraImage)
			startActivity(crop)

			closeWithResult(Activity.RESULT_CANCELED)
		}
		updateCropVisibility()


		myBackThread = WeakMessageHandler(this)
		// If no image or bitmap is stored under cameraResult, the NullPointerException closes the
		// screen as cancelled. If copying runs out of memory, the view shows the original bitmap
		// instead of a copy.
		try {
			val image = ImagePasser.takeCameraImage(cameraResult)
			val b = image!!.bitmap
			bitmap = b
			imageView!!.setImageBitmap(
				b!!.copy(
					BitmapUtils.getConfigOrDefault(b),
					false
				)
			)
			// A CameraImage that is not marked fit gets rotated once in onResume.
			needsRotation = !image!!.fit
		} catch (o: OutOfMemoryError) {
			AppLog.logError(
				"(CAMERA) Out of memory while copying bitmap, bitmaps are the same!",
				"entry",
				"(CAMERA) Out of memory while copying bitmap, bitmaps are the same!",
				null
			)
			imageView!!.setImageBitmap(bitmap)
			outOfMemory = true
		} catch (nre: NullPointerException) {
			ServiceLocator.getLogger().logError("(CAMERA) Bitmap was null", null)
			CrashLog.logException(nre)
			closeWithResult(Activity.RESULT_CANCELED)
			return
		}

		if (orientation === DeviceOrientation.PORTRAIT) {
			butt1 = galleryButton
			butt4 = captionButton
		} else if (orientation === DeviceOrientation.LANDSCAPE) {
			butt1 = captionButton
			butt4 = retakeButton
		} else if (orientation === DeviceOrientation.REVERSE_LANDSCAPE) {
			butt1 = closeButton
			butt4 = galleryButton
		} else if (orientation === DeviceOrientation.REVERSE_PORTRAIT) {
			butt1 = retakeButton
			butt4 = closeButton
		}

		updateIcons()

		imageListener = PreviewImageHost(this)
	}

	override fun onDestroy() {
		super.onDestroy()

		AppLog.logMessage("(CAMERA) CameraPreviewActivity destroyed", "entry", "(CAMERA) CameraPreviewActivity destroyed")

		// The view reference is dropped before recycling so it no longer points at the recycled
		// bitmap.
		if (ownsBitmap && bitmap != null) {
			imageView = null
			bitmap!!.recycle()
			bitmap = null
		}

		myBackThread = null
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeWithResult(Activity.RESULT_CANCELED)
			return true
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			confirmCaption()
			return true
		} else {
			return super.onKeyDown(keyCode, event)
		}
	}

	override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
		// Volume key-ups are consumed as well, so pressing them to confirm does not change the
		// volume.
		return if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) true else super.onKeyUp(
			keyCode,
			event
		)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Shows the image now stored under cameraResult. A missing image or bitmap is logged, and
		// the current preview stays.
		val image = ImagePasser.takeCameraImage(cameraResult)
		if (image == null) {
			AppLog.logError("(CAMERA) CameraImage was null", "entry", "(CAMERA) CameraImage was null", null)
			return
		}
		val newBitmap = image!!.bitmap
		if (newBitmap == null) {
			AppLog.logError("(CAMERA) CameraImage bitmap was null", "entry", "(CAMERA) CameraImage bitmap was null", null)
			return
		}
		setPreviewBitmap(newBitmap!!)
	}

	public override fun onPause() {
		super.onPause()

		captionView.clearFocus()
		paused = true

		// Puts the current bitmap back under cameraResult so it can be taken again later. This is
		// skipped when closing, because closeWithResult already stored the final image.
		if (!closing) {
			val image = CameraImage(bitmap)
			ImagePasser.putCameraImage(cameraResult, image)
		}
	}

	override fun onResume() {
		super.onResume()
		ListUtils.setImmersiveMode(this)
		ImagePasser.takeCameraImage(cameraResult)
		// The orientation is locked only before the first pause. Example: savePhotoRotation 90
		// requests LANDSCAPE, or REVERSE_LANDSCAPE when isLandscapeReversed is true. -1 falls back
		// to the display rotation, and unknown values give portrait.
		if (!this.paused) {
			ListUtils.disableRotationAnimation(this)
			var o: Int
			when (savePhotoRotation) {
				90 -> {
					o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					if (!SeldezoBase.getInstance().isLandscapeReversed())
						o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				}
				180 -> {
					o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
				}
				270 -> {
					o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					if (SeldezoBase.getInstance().isLandscapeReversed())
						o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				}
				0 -> {
					o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				}
				-1 -> {
					o = SeldezoBase.getInstance().displayRotation
				}
				else -> {
					o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				}
			}
			requestedOrientation = o
			currentOrientation = o
		}

		if (needsRotation) {
			if (ImagePickActivity.fromCamera) {
				val pr = savePhotoRotation
				var r: Int
				// r always ends up equal to pr for 0, 90, 180 and 270 and is 0 otherwise. The
				// bitmap is then turned by -r degrees, so pr 90 rotates it 90 degrees
				// counter-clockwise. Only camera images are rotated, but needsRotation is cleared
				// either way, so this happens at most once.
				if (saveNaturallyLandscape) {
					if (pr == 90) {
						r = 90
					} else if (pr == 270) {
						r = 270
					} else if (pr == 0) {
						r = 0
					} else if (pr == 180) {
						r = 180
					} else {
						r = 0
					}
				} else {
					if (pr == 0)
						r = 0
					else if (pr == 180)
						r = 180
					else if (pr == 270)
						r = 270
					else if (pr == 90)
						r = 90
					else
						r = 0
				}
				Logger.logInfo("(CAMERA) Rotating bitmap " + -r + " degrees to display in portrait.")
				val matrix = Matrix()
				matrix.postRotate(-r.toFloat())
				try {
					val b = Bitmap.createBitmap(
						bitmap!!,
						0,
						0,
						bitmap!!.getWidth(),
						bitmap!!.getHeight(),
						matrix,
						true
					)
					if (b != null) {
						try {
							imageView!!.setImageBitmap(
								b.copy(
									BitmapUtils.getConfigOrDefault(b),
									false
								)
							)
							// The old bitmap is recycled only after the view holds a copy of the
							// new one, and only when createBitmap returned a different object.
							if (bitmap !== b) bitmap!!.recycle()
						} catch (o: OutOfMemoryError) {
							ServiceLocator.getLogger().logError("(CAMERA) Out of memory while copying bitmap, bitmaps are the same!", null)
							imageView!!.setImageBitmap(b)
							outOfMemory = true
						}

						// bitmap takes the rotated image on both the copy path and the
						// out-of-memory path.
						bitmap = b
					}
				} catch (t: Throwable) {
					Logger.logWarning("(CAMERA) Failed to rotate bitmap (" + t.javaClass.name + "; " + t.message + ")")
				}
			}
			needsRotation = false
		}
	}

	/**
	 * Handles touches that no child view consumed. A release inside the image's vertical span
	 * while the caption is hidden shows the caption centered on that Y. A release outside a
	 * visible caption takes focus away from it.
	 */
	public override fun onTouchEvent(event: MotionEvent): Boolean {
		if (saveProfileOnly) {
			return super.onTouchEvent(event)
		}
		val action = event.action and MotionEvent.ACTION_MASK
		when (action) {
			MotionEvent.ACTION_DOWN -> {
				lastTouchX = event.x
				lastTouchY = event.y
			}

			MotionEvent.ACTION_UP -> {
				val hidden = captionView.getVisibility() == View.INVISIBLE
				if (hidden) {
					if (!closing) {
						updateCaptionBounds()

						// The span runs from imageTop to maxCaptionTop plus the caption height,
						// which is the bottom of the displayed image.
						if (maxCaptionTop + captionView.height >= lastTouchY && lastTouchY >= imageTop)
							showCaption(true, false, false)
					}
				} else if (!ListUtils.isPointInView(
						lastTouchX.toInt(),
						lastTouchY.toInt(),
						captionView,
						0
					)
				)
					captionView.clearFocus()
			}
		}

		return super.onTouchEvent(event)
	}

	/**
	 * Ignores resId and always applies the black fullscreen style.
	 */
	override fun setTheme(resId: Int) {
		setLightTheme(false)
		super.setTheme(R.style.Fullscreen_Black)
	}

	private fun closeWithResult(resultCode: Int) {
		if (closing)
			return
		// The closing flag makes closing happen once. Every button, key and result path calls
		// this method, and later calls must not resend the image or change closeResult.
		closing = true

		closeResult = resultCode

		if (confirmed) {
			// Converts captionTop from view pixels to bitmap pixels. Example: captionTop 400,
			// image top 125, displayed height 750 and bitmap height 3000 give (400 - 125) * 3000 /
			// 750 = 1100. A displayed height of 0 throws in the integer division and skips the
			// caption.
			if (captionView.getVisibility() == View.VISIBLE) {
				run caption@{
					val rect = ListUtils.getImageDisplayRect(imageView)
					if (rect != null) {
						captionTop -= rect!![1]
						try {
							captionTop = captionTop * bitmap!!.getHeight() / rect!![3]
						} catch (e: ArithmeticException) {
							Logger.logInfo("(CAMERA) Divide by 0 exception; height = " + bitmap!!.getHeight() + ", width = " + bitmap!!.getWidth())
							return@caption
						}

					}

					// Draws the caption view as it looks on screen into a new ARGB_8888 bitmap of
					// the same size, then detaches the canvas before handing the bitmap to
					// ImagePasser.
					val captionBitmap = Bitmap.createBitmap(
						captionView.width,
						captionView.height,
						Bitmap.Config.ARGB_8888
					)
					val canvas = Canvas(captionBitmap)
					captionView.draw(canvas)
					canvas.setBitmap(null)
					val captionImage = CaptionImage(captionBitmap, captionTop)
					ImagePasser.putCaption(cameraResult, captionImage)
				}
			}

			// When the view shows the shared bitmap itself, on out of memory or on an old API
			// level, the view is cleared so the bitmap is no longer drawn from the view once it is
			// sent on.
			if (imageView != null && (outOfMemory || android.os.Build.VERSION.SDK_INT < 11)) {
				imageView!!.setImageBitmap(null)
				captionView.setVisibility(View.INVISIBLE)
			}

			imageView = null
		}

		// A confirmed image is sent as successful and tagged with its source. An unconfirmed close
		// sends an unsuccessful result unless the capture or crop screen has taken over.
		if (confirmed) {
			val image = CameraImage(bitmap, ImagePickActivity.fromCamera, true)
			ImagePasser.putCameraImage(cameraResult, image)
			ImagePasser.sendImage(cameraResult, true, resultCode)
		} else if (!this.startedCamera && !this.startedCrop)
			ImagePasser.sendImage(cameraResult, false, resultCode)

		ownsBitmap = !confirmed && !this.startedCrop
		finish()
	}

	/**
	 * Restores the caption state from the crop screen's extras. initial=true in showCaption keeps
	 * the restored margin unclamped. A non-null gl is removed afterwards so the deferred restore
	 * runs only once.
	 */
	fun restoreFromIntent(gl: ViewTreeObserver.OnGlobalLayoutListener?, content: View) {

		val captionText = intent.getStringExtra("captionText")
		if (!Strings.isEmpty(captionText)) {
			captionView.setText(captionText)
		}
		usingTouchscreen = intent.getBooleanExtra("usingTouchscreen", usingTouchscreen)
		captionTop = intent.getIntExtra("captionMarginTop", captionTop)

		content.viewTreeObserver.addOnGlobalLayoutListener(ContentLayoutListener(this, content))

		val visibility =
			intent.getIntExtra("captionVisibility", View.INVISIBLE)
		if (visibility == View.VISIBLE)
			showCaption(false, true, true)

		if (gl != null) {
			content.viewTreeObserver.removeOnGlobalLayoutListener(gl)
		}
	}

	/**
	 * Replaces the preview with a gallery image. It marks the source as the gallery, clears and
	 * hides the caption, and returns focus to confirm. The view gets a copy and the old bitmap is
	 * recycled. On an error other than out of memory, the open error is shown and bitmap keeps its
	 * previous value.
	 */
	fun setPreviewBitmap(newBitmap: Bitmap) {
		ImagePickActivity.fromCamera = false
		hideCaption()
		captionView.setText("")
		confirmButton.requestFocus()
		try {
			imageView!!.setImageBitmap(
				newBitmap.copy(
					BitmapUtils.getConfigOrDefault(newBitmap),
					false
				)
			)
			bitmap!!.recycle()
		} catch (o: OutOfMemoryError) {
			AppLog.logError(
				"(CAMERA) Out of memory while copying bitmap, bitmaps are the same!",
				"entry",
				"(CAMERA) Out of memory while copying bitmap, bitmaps are the same!",
				null
			)
			imageView!!.setImageBitmap(newBitmap)
			outOfMemory = true
		} catch (t: Throwable) {
			AppLog.logError("(CAMERA) Failed to copy a gallery bitmap", "entry", "(CAMERA) Failed to copy a gallery bitmap", t)
			val host = imageListener
			if (host != null) {
				host.setTitle(ServiceLocator.getLocalizer().getString("profile_error_picture_open"))
			}
			return
		}
		bitmap = newBitmap
		AppLog.logMessage("(CAMERA) Image chosen from library", "entry", "(CAMERA) Image chosen from library")
		updateIcons()
		updateCropVisibility()
	}

	private fun showCaption(
		resetMargin: Boolean,
		initial: Boolean,
		skipFocusCheck: Boolean
	) {
		// skipFocusCheck keeps usingTouchscreen as restored from the crop screen; otherwise, a
		// focused captionButton means key navigation.
		if (!skipFocusCheck)
			usingTouchscreen = getCurrentFocus() !== captionButton
		captionHasFocus = true
		if (usingTouchscreen) {
			upButton.setVisibility(View.GONE)
			downButton.setVisibility(View.GONE)
		} else {
			upButton.setVisibility(View.VISIBLE)
			downButton.setVisibility(View.VISIBLE)
		}
		// resetMargin centers the caption on the last touch: lastTouchY 600 with an 80 px caption
		// gives captionTop 560. Without it, an unplaced caption (-1) is centered in the image
		// view. initial leaves captionTop exactly as restored.
		if (!initial)
			if (resetMargin)
				captionTop = lastTouchY.toInt() - captionView.getHeight() / 2
			else if (captionTop == -1)
				if (usingTouchscreen)
					captionTop = imageView!!.getHeight() / 2 - (captionView.getHeight() / 2)
				else
					captionTop = imageView!!.getHeight() / 2 - captionLayout.getHeight() / 2
		val lp = captionLayout.getLayoutParams() as RelativeLayout.LayoutParams
		val rect = ListUtils.getImageDisplayRect(imageView)
		updateCaptionBounds()
		if (!initial)
			captionTop = BitmapUtils.clamp(captionTop, imageTop, maxCaptionTop)
		if (rect != null)
			// The caption layout is as wide as the displayed image, not the whole view.
			lp.width = rect!![2]
		lp.topMargin = captionTop
		captionLayout.setLayoutParams(lp)
		captionLayout.setVisibility(View.VISIBLE)
		captionView.setVisibility(View.VISIBLE)
	}

	/**
	 * Clamps y into the current bounds: with imageTop 125 and maxCaptionTop 795, y 900 becomes
	 * 795. In key mode, a layout listener is added after the margin change so the arrow buttons
	 * can be repositioned once the new layout is done.
	 */
	fun moveCaption(y: Int, repositioning: Boolean) {
		updateCaptionBounds()
		captionTop = BitmapUtils.clamp(y, imageTop, maxCaptionTop)
		val lp = captionLayout.getLayoutParams() as RelativeLayout.LayoutParams
		lp.topMargin = captionTop
		captionLayout.setLayoutParams(lp)
		if (!usingTouchscreen)
			captionLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(CaptionMoveLayoutListener(this, repositioning))
		captionLayout.invalidate()
	}

	override fun receiveMessage(message: Message) {}

}
