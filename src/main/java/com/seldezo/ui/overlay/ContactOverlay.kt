/*
 * Shows one contact as a draggable floating button in a system overlay window, plus a zero-size
 * anchor window, and turns touches on it into either drags or talk taps. Every touch goes through
 * handleTouch. A down records positions and starts a delayed refresh of the button's look. A move
 * repositions the window and, once it counts as a drag, reports to the OverlayManager. An up
 * either ends the drag or, for a short press, sends a press and release pair to the audio input.
 * setState and updateAppearance restyle the button from outside, and setLevel forwards a level to
 * it. remove detaches both windows and cancels the coroutine scope; after that the button methods
 * do nothing.
 */
package com.seldezo.ui.overlay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.setPadding
import app.contacts.Channel
import app.contacts.ContactItem
import com.seldezo.client.core.Singletons
import com.seldezo.platform.input.ButtonEvent
import com.seldezo.platform.input.PressType
import com.seldezo.ui.ContactDisplay
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.ListUtils
import com.seldezo.ui.ThemeMode
import com.seldezo.ui.VibrationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.beltator.R
import java.util.Date
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

@SuppressLint("ClickableViewAccessibility")
@Suppress("DEPRECATION")
class ContactOverlay(
    internal val environment: OverlayEnvironment,
    private var context: Context,
    private var windowManager: WindowManager? = null,
    private val overlayManager: OverlayManager,
    initialContact: ContactItem,
    val created: Date,
    initialX: Int,
    initialY: Int
) {
    /**
     * updateText and updateAppearance read this, so after assigning a new contact call
     * updateAppearance to refresh the name, icons and colours.
     */
    var contact: ContactItem = initialContact

    /**
     * Main-thread scope, so the delayed refresh touches views on the UI thread; remove cancels it.
     */
    private val scope: CoroutineScope = MainScope()

    /**
     * Written only by setState; sendIfTalking reads it to decide whether a closing tap is needed.
     */
    private var state: OverlayState = OverlayState.RESTING

    /**
     * Window layout coordinates relative to the anchor's screen origin, updated on each move and
     * saved by toPersist.
     */
    var x: Int = initialX
        private set(value) {
            field = value
        }
    var y: Int = initialY
        private set

    private var dragging = false
    /**
     * Raw screen position of the finger at ACTION_DOWN, the reference for the 20 px drag
     * threshold.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Button's screen position minus the finger position at down, so the grabbed point stays under
     * the finger while moving.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    /**
     * Button's screen position at down; moves that land within 1 px of it are ignored until a drag
     * starts.
     */
    private var startX = 0
    private var startY = 0
    /**
     * Delayed appearance refresh; cancelled by the next down, by the start of a drag and by every
     * up.
     */
    private var sendJob: Job? = null
    private var pressTime = 0L

    /**
     * Set to null by remove, which turns the other methods into no-ops.
     */
    private var button: OverlayButton? = OverlayButton(context)

    private var anchorView: View? = null

    init {
        button?.apply {
            updateText()
            textSize = 16f
            setOnTouchListener { _, event -> handleTouch(event) }
            alpha = 0.9f
            setBackgroundColor(Color.BLACK)
            background = ResourcesCompat.getDrawable(
                this@ContactOverlay.context.resources,
                R.drawable.overlay_background,
                null
            )
            setTextColor(accentColor)

            // maxWidth is half the width that getSize reports, e.g. 1080 gives 540, so long names
            // are cut in the middle instead of widening the window.
            val size = Point(1080, 0)
            windowManager?.defaultDisplay?.getSize(size)
            maxWidth = size.x / 2
            minWidth = ListUtils.getDimensionPixelSize(R.dimen.overlay_minimum_width)
            maxLines = 1
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.MIDDLE
            setPadding(ListUtils.getDimensionPixelSize(R.dimen.overlay_padding))
            // Dimensions of overlay
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            ).apply {
                // Top-left gravity makes x and y plain offsets from the top-left of the overlay
                // area, the same frame handleTouch writes into.
                gravity = Gravity.TOP or Gravity.LEFT
                x = initialX
                y = initialY
            }
            // Throws if no WindowManager was passed, so one must be supplied.
            windowManager!!.addView(button, params)

            // Zero-sized view used to find the screen offset of the overlay window
            anchorView = View(this@ContactOverlay.context)
            // Zero-size window fixed at layout (0,0); its screen location shows where that origin
            // lies, which handleTouch subtracts to turn screen coordinates into layout
            // coordinates.
            val anchorParams = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            ).apply {
                gravity = Gravity.TOP or Gravity.LEFT
                x = 0
                y = 0
                width = 0
                height = 0
            }
            updateAppearance()
            windowManager!!.addView(anchorView, anchorParams)
        }
    }

    fun getView(): View? = button

    /**
     * Handle overlay button presses.
     * During movement, set position and redraw.
     * During a click:
     * * Start recording audio if not recording.
     * * Stop recording audio if recording.
     */
    @SuppressLint("ClickableViewAccessibility")
    internal fun handleTouch(event: MotionEvent?): Boolean {
        // Both views are null after remove, so late touch events are declined.
        val button = button ?: return false
        val anchorView = anchorView ?: return false

        // A press counts as a tap only below this limit, e.g. a 400 ms system long-press timeout
        // gives 750 ms.
        val longClickTimeout = (ViewConfiguration.getLongPressTimeout() + 350).toLong()

        // A null event throws here.
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                pressTime = System.currentTimeMillis()
                touchX = event.rawX
                touchY = event.rawY
                dragging = false
                val location = IntArray(2)
                button.getLocationOnScreen(location)
                startX = location[0]
                startY = location[1]
                dragOffsetX = startX - event.rawX
                dragOffsetY = startY - event.rawY
                // Only one pending refresh may exist per press.
                sendJob?.cancel()

                // If the finger is still down without dragging when the timeout passes, the look
                // is restored early; the release will not be a tap anyway.
                sendJob = scope.launch {
                    delay(longClickTimeout)
                    updateAppearance()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val newX = event.rawX
                val newY = event.rawY
                // see if we have moved
                val movementDistance = sqrt(
                    (touchX - newX).pow(2) +
                        (touchY - newY).pow(2)
                )
                // The vibration and the cancel happen once per gesture because dragging stays true
                // until the next down.
                if (!dragging && movementDistance > 20f) { // taking hysteresis into account
                    VibrationHelper.vibrateShort()
                    dragging = true
                    sendJob?.cancel()
                }
                val anchorLocation = IntArray(2)
                anchorView.getLocationOnScreen(anchorLocation)
                val params = button.layoutParams as WindowManager.LayoutParams
                // Example: button at screen x 300, finger down at 320 gives offset -20; finger at
                // 400 gives destX 380, and an anchor at screen y 63 makes params.y equal destY -
                // 63.
                val destX = (newX + dragOffsetX).toInt()
                val destY = (newY + dragOffsetY).toInt()
                // Before a drag starts, a move that would not shift the window by a full pixel is
                // reported as unhandled and changes nothing.
                if (abs(destX - startX) < 1 && abs(destY - startY) < 1 && !dragging) {
                    return false
                }
                params.x = destX - anchorLocation[0]
                params.y = destY - anchorLocation[1]
                x = params.x
                y = params.y
                windowManager!!.updateViewLayout(button, params)
                // Moves below the threshold still shift the window, but the manager hears only
                // about real drags.
                if (dragging) {
                    overlayManager.onOverlayMoved(this)
                }
                // Drag look; updateAppearance restores the normal colour and alpha.
                button.setTextColor(Color.WHITE)
                button.alpha = 0.6f
            }
            MotionEvent.ACTION_UP -> {
                sendJob?.cancel()
                if (dragging) {
                    overlayManager.onDragEnd()
                    overlayManager.onOverlayRemoved(this)
                    updateAppearance()
                } else {
                    // Releases that are not drags and last longer than the limit send nothing.
                    if (System.currentTimeMillis() - pressTime < longClickTimeout) {
                        sendTalkTap()
                    }
                }
                // Only ACTION_UP reports the event as consumed; down, move and other actions
                // return false.
                return true
            }
        }
        return false
    }

    /**
     * Sends one more press and release pair through the tap path, only when the last state set was
     * TALKING.
     */
    fun sendIfTalking() {
        if (state == OverlayState.TALKING) {
            sendTalkTap()
        }
    }

    /**
     * Snapshot of the contact id, current layout position and creation date.
     */
    fun toPersist(): OverlayPersist {
        return OverlayPersist(contact.id, x, y, created)
    }

    /**
     * The views are removed only while button is still set, so a second call only cancels the
     * scope again.
     */
    fun remove() {
        button.let {
            if (it != null) {
                windowManager!!.removeView(it)
                windowManager!!.removeView(anchorView)
                button = null
                anchorView = null
            }
        }
        scope.cancel()
    }

    /**
     * Each state picks a text colour and a background drawable, then the state is stored. A later
     * updateAppearance may override the text colour.
     */
    fun setState(state: OverlayState) {
        when (state) {
            OverlayState.RECEIVING -> {
                button?.setTextColor(Color.WHITE)
                button?.background =
                    ResourcesCompat.getDrawable(context.resources, R.drawable.overlay_background_receiving, null)
            }
            OverlayState.TALKING -> {
                button?.setTextColor(Color.WHITE)
                button?.background = ResourcesCompat.getDrawable(context.resources, R.drawable.overlay_background_talking, null)
            }
            OverlayState.RESTING -> {
                button?.setTextColor(accentColor)
                button?.background = ResourcesCompat.getDrawable(context.resources, R.drawable.overlay_background, null)
            }
        }
        this.state = state
    }

    fun setLevel(level: Float) {
        button?.setLevel(level)
    }

    /**
     * Refreshes name and icons: the status icon goes on the left, and on the right a lock icon, or
     * if not locked a muted icon, or nothing.
     */
    fun updateAppearance() {
        val button = button ?: return
        updateText()
        button.compoundDrawablePadding =
            ListUtils.getDimensionPixelSize(R.dimen.contact_status_icon_size_overlay_padding)
        this.button?.apply {
            val statusIcon = ContactDisplay.getStatusIcon(contact, contact.status, ThemeMode.DEFAULT)
            val iconSize =
                ListUtils.getDimensionPixelSize(R.dimen.contact_status_icon_size_overlay)
            setCompoundDrawables(
                ImageLoaderFacade.loadDrawableWithFlags(
                    statusIcon.label,
                    statusIcon.color,
                    iconSize
                ) ?: run { null },
                null,
                if (contact.isLocked()) ImageLoaderFacade.loadDrawableWithFlags(
                    "ic_default_set",
                    IconStyle.ORANGE,
                    ContactDisplay.getListTextSize()
                ) else if (contact.isMuted()) ImageLoaderFacade.loadDrawableWithFlags(
                    "ic_favorite",
                    IconStyle.ORANGE,
                    ContactDisplay.getListTextSize()
                ) else null,
                null
            )
        }
        // Channels are dimmed to 0.6 alpha while offline; every other contact type always shows
        // the accent colour at 0.9.
        if (if (contact is Channel) (contact as Channel).isOnlineStatus() else {
                true
            }) {
            button.setTextColor(accentColor)
            button.alpha = 0.9f
        } else {
            button.setTextColor(dimmedColor)
            button.alpha = 0.6f
        }
    }

    private fun updateText() {
        // A null contact name leaves the button text null.
        button?.text = ContactDisplay.getContactName(contact)?.trim()?.toString()
    }

    /**
     * Sends a complete tap, a press followed by a release, carrying the contact id and name. It is
     * also logged through platformServices.
     */
    private fun sendTalkTap() {
        val aux = OverlayTalkRequest(contact.id, contact.getName())
        aux.putValue(0, environment.account?.id, contact.id)
        environment.platformServices.warn("(XOLO) talking")
        val pressed = ButtonEvent(aux, PressType.PRESSED, 0)
        val released = ButtonEvent(aux, PressType.RELEASED, 0)
        // If there is no audio input, the tap is silently dropped.
        Singletons.audioInput?.onEvent(pressed)
        Singletons.audioInput?.onEvent(released)
    }

    companion object {
        private val accentColor = Color.parseColor("#FA9913")
        private val dimmedColor = Color.parseColor("#99FFFFFF")
    }
}
