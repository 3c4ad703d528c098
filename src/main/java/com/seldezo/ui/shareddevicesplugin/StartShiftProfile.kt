/*
 * Draws a profile picture that fills the view, with a smaller coloured camera circle and its
 * shadow near the bottom-right corner, and opens the image picker when tapped. The picture is
 * either a circle-masked bitmap from setBitmap or a generated avatar drawable. Styled attributes
 * are read by makeProfile, which runs in each constructor body after the init block. The drawables
 * are therefore built once with default colours, then rebuilt with the styled ones. Changes to
 * name, accountName or lightTheme rebuild the avatar and camera icon through prep, then
 * invalidate. onTouchEvent only sets the pressed flag, which onDraw turns into a dark overlay.
 */
package com.seldezo.ui.shareddevicesplugin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.resources.Styleables
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.ListUtils
import com.seldezo.ui.AvatarBuilder
import com.seldezo.ui.profile.ProfileIconColors
import kotlin.math.max
import kotlin.math.min

class StartShiftProfile : View {
    constructor(context: Context?): super(context) {
        makeProfile(context, null, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        makeProfile(context, attrs, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        makeProfile(context, attrs, defStyleAttr)
    }

    @SuppressLint("Recycle")
    private fun makeProfile(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // A null context keeps the field defaults and the drawables that init already built.
        context ?: return
        // attribute indices of Styleables.StartShiftProfile
        context.obtainStyledAttributes(attrs, Styleables.StartShiftProfile, defStyleAttr, 0)?.apply {
            cameraIconColor = getColor(1, Color.MAGENTA)
            cameraBackgroundColor = getColor(0, 0xFF3D94F5.toInt())
            cameraShadowColor = getColor(3, 0xFF3D94F5.toInt())
            // Dimensions are cut to whole pixels, so 2.7 becomes 2.
            cameraShadowXOffset = getDimension(5, 0f).toInt()
            cameraShadowYOffset = getDimension(6, 0f).toInt()
            cameraShadowBlur = getDimension(2, 0f).toInt()
            cameraShadowSpread = getDimension(4, 0f).toInt()
            // Every read from the TypedArray happens before recycle(), because the array must not
            // be used after it is recycled.
            recycle()

            // Built once here from the blur read above; onDraw reuses it for every shadow. A zero
            // blur leaves it null.
            blurFilter = if (cameraShadowBlur > 0) BlurMaskFilter(cameraShadowBlur.toFloat(), BlurMaskFilter.Blur.NORMAL) else null
        }
        // Rebuild the drawables now that the theme and styled colours are in place.
        prep()
    }

    // options
    private var cameraIconColor: Int = Color.MAGENTA
    /**
     * These defaults match the fallbacks passed to getColor, so a missing attribute leaves the
     * colour unchanged.
     */
    private var cameraBackgroundColor: Int = 0xFF3D94F5.toInt()
    private var cameraShadowColor: Int = 0xFF3D94F5.toInt()
    private var cameraShadowXOffset = 0
    private var cameraShadowYOffset = 0
    private var cameraShadowBlur = 0
    private var cameraShadowSpread = 0
    internal val bitmapChangeListeners = ArrayList<OnBitmapChangeListener>()

    // content
    private var profilePressed = false
    /**
     * Set on ACTION_DOWN to the view's bounds at that moment, and stays null until the first
     * press.
     */
    private var touchRect: Rect? = null

    // bitmaps
    internal var circleBitmap: Bitmap? = null
    private var cameraDrawable: Drawable? = null
    private var profileDrawable: Drawable? = null

    // paints
    private val cameraPaint = Paint()
    private val circlePaint = Paint()
    private val pressedPaint = Paint()
    private val shadowPaint = Paint()
    private var blurFilter: BlurMaskFilter? = null

    // rects and paths
    private val cameraRect = Rect()
    private val circleRect = Rect()
    private val cameraShadowRect = Rect()
    private val shadowPath = Path()
    private val pressedPath = Path()
    private val src = Rect()

    init {
        // Uses a software layer because mask filters, such as the blur on shadowPaint, need
        // software rendering to take effect.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        cameraPaint.color = 0x888888
        cameraPaint.style = Paint.Style.FILL
        cameraPaint.isAntiAlias = true

        // Overwritten with cameraBackgroundColor on every onDraw before the circle is filled.
        circlePaint.color = 0x3D94F5
        circlePaint.style = Paint.Style.FILL
        circlePaint.isAntiAlias = true

        shadowPaint.color = 0x33000000
        shadowPaint.style = Paint.Style.FILL
        shadowPaint.isAntiAlias = true

        // Runs before any constructor body, so the camera icon is tinted with the default
        // Color.MAGENTA until makeProfile calls prep again.
        prep()
    }

    // declared after init, so prep() above still sees the unset values
    var name: String? = ""
        set(value) {
            // Only a real change rebuilds the drawables and redraws; assigning the current value
            // does nothing.
            if (value != field) {
                field = value
                prep()
                invalidate()
            }
        }

    /**
     * Used only by the text avatar, which prep builds only when name is non-empty.
     */
    var accountName: String? = ""
        set(value) {
            if (value != field) {
                field = value
                prep()
                invalidate()
            }
        }

    /**
     * True selects IconStyle.WHITE for the camera icon and the light avatar colours in prep.
     */
    var lightTheme = true
        set(value) {
            if (value != field) {
                field = value
                prep()
                invalidate()
            }
        }

    fun addListener(listener: OnBitmapChangeListener) {
        bitmapChangeListeners.add(listener)
    }

    fun removeListener(listener: OnBitmapChangeListener) {
        bitmapChangeListeners.remove(listener)
    }

    /**
     * Listeners are dropped on detach, so a view that is attached again needs them added again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bitmapChangeListeners.clear()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // a tap on the view opens the image picker
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                profilePressed = true
                invalidate()
                // Captured in local coordinates at press time, so MOVE and UP can tell whether the
                // finger is still over the view.
                touchRect = Rect(0, 0, width, height)
                return true
            }
            MotionEvent.ACTION_UP -> {
                profilePressed = false
                invalidate()
                // The picker opens only when the release lands inside the press-time bounds; a
                // release outside just clears the overlay.
                touchRect?.apply {
                    if (contains(event.x.toInt(), event.y.toInt())) {
                        ListUtils.startImagePick(context, ImagePickerHost(this@StartShiftProfile),null, true)
                    }
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                profilePressed = false
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // The overlay follows the finger: in a 100x100 view, moving to (120, 50) clears it
                // and moving back to (50, 50) shows it again.
                profilePressed = touchRect?.run {
                    contains(event.x.toInt(), event.y.toInt())
                } ?: false
                invalidate()
                return true
            }
        }
        // Every action, including unlisted ones, is consumed, so the whole gesture stays with this
        // view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // the bounds of the whole view
        cameraRect.set(0, 0, width, height)

        // the rect for the camera circle, moved in to leave room for its shadow
        circleRect.set((cameraRect.width() * 0.66f).toInt(), (cameraRect.height() * 0.66f).toInt(),
                cameraRect.width(), cameraRect.height()
        )
        circleRect.run {
            // Worked example: offsets (4, 6), spread 2 and blur 8 give total (2+8+6)*2 = 32. In a
            // 300x300 view, the circle box 198..300 moves to 166..268 and keeps its size.
            val maxOffset = maxOf(kotlin.math.abs(cameraShadowXOffset), kotlin.math.abs(cameraShadowYOffset))
            val total = (cameraShadowSpread + cameraShadowBlur + maxOffset) * 2
            offset(-total, -total)
        }

        // in case this is pressed!
        pressedPath.reset()
        // Adds two full ovals, the view's bounds and the camera circle, so the pressed overlay
        // covers both.
        pressedPath.addArc(RectF(cameraRect), 0f, 360f)
        pressedPath.addArc(RectF(circleRect), 0f, 360f)
        pressedPath.close()

        canvas.drawPath(shadowPath, shadowPaint)

        // the background
        circleBitmap?.apply {
            // The whole masked bitmap is scaled to the view bounds without keeping its aspect
            // ratio.
            src.set(0, 0, width, height)
            canvas.drawBitmap(this, src, cameraRect, null)
        } ?: profileDrawable?.run {
            // no bitmap! draw the "fallback"
            bounds = cameraRect
            draw(canvas)
        }

        // the shadow under the circle
        cameraShadowRect.left = circleRect.left
        cameraShadowRect.right = circleRect.right
        cameraShadowRect.top = circleRect.top
        cameraShadowRect.bottom = circleRect.bottom
        cameraShadowRect.offset(cameraShadowXOffset, cameraShadowYOffset)
        cameraShadowRect.inset(-cameraShadowSpread, -cameraShadowSpread)

        shadowPaint.color = cameraShadowColor
        // Null when blur is zero, which gives a hard-edged shadow.
        shadowPaint.maskFilter = blurFilter //To have blur shade.
        canvas.drawOval(RectF(cameraShadowRect), shadowPaint)

        // the circle
        circlePaint.color = cameraBackgroundColor
        canvas.drawOval(RectF(circleRect), circlePaint)

        // the camera!
        circleRect.apply {
            // put the icon in the centre of the circle
            val inset = (width() * 0.2f).toInt()
            // Shrinks circleRect itself by a fifth of its width on each side: a width of 102 gives
            // an inset of 20 and an icon box 62 wide. onDraw resets circleRect at its start, so
            // the shrinking does not build up across draws.
            inset(inset, inset)
            cameraDrawable?.run {
                setBounds(left, top, right, bottom)
                draw(canvas)
            }
        }

        if (profilePressed) {
            pressedPaint.apply {
                color = Color.BLACK
                // Half-transparent black darkens whatever is under the pressed path.
                alpha = 128
            }
            canvas.drawPath(pressedPath, pressedPaint)
        }
    }

    /**
     * A null bitmap clears circleBitmap, and onDraw goes back to the avatar drawable.
     */
    fun setBitmap(bitmap: Bitmap?) {
        circleBitmap = bitmap?.run {
            val output = Bitmap.createBitmap(width,
                    height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            paint.isAntiAlias = true

            // The circle is centred in the bitmap with the smaller side as its diameter; for a
            // 200x100 bitmap the radius is 50.
            val radius = min(width, height) / 2f

            val paintB = Paint(paint)
            paintB.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            val rect = Rect(0, 0, width, height)

            // The opaque circle is drawn first; with SRC_IN, the source bitmap then shows only
            // where the circle is, so the corners stay transparent.
            canvas.drawCircle(width / 2f, height / 2f, radius, paint)
            canvas.drawBitmap(this, rect, rect, paintB)
            output
        }
        // The redraw is queued with post, with this view passed to InvalidateRunnable, rather than
        // done inline.
        post(InvalidateRunnable(this))
    }

    private fun prep() {
        val style = if (lightTheme) IconStyle.WHITE else IconStyle.DARK
        cameraDrawable = ImageLoaderFacade.helper.getTintedDrawable("ic_camera", style, 0, cameraIconColor)

        val nm = name
        // A null or empty name gives a tile image in the theme's profile colours; otherwise a text
        // image is made from name and accountName.
        val decor = if (nm.isNullOrEmpty()) {
            AvatarBuilder.createTileImage(
                    ProfileIconColors.getBackgroundColor(lightTheme),
                    ProfileIconColors.getForegroundColor(lightTheme),
                    AvatarBuilder.getProfileKey(0), true)
        } else {
            AvatarBuilder.createTextImage(name, accountName, 0, lightTheme, true)
        }
        // A null reference or referent leaves profileDrawable null, and onDraw then draws no
        // background unless a bitmap is set.
        profileDrawable = decor.drawableReference?.get()
    }

    companion object
}
