/*
 * Runs a background service that keeps floating per-contact overlay windows on screen, restoring
 * them from a JSON config string, adding them on broadcast requests and saving their positions
 * back after changes. Overlays live in a map keyed by contact id: load fills it only when it is
 * empty, persist writes its contents under the same config key that load reads, and remove and
 * unload take entries out. Audio and channel events from the environment's state listener become
 * per-overlay tasks posted on a handler created in onCreate. A single drag target view, created
 * with the first overlay, is shown while an overlay is dragged and decides whether a drop removes
 * it.
 */
package com.seldezo.ui.overlay

import com.seldezo.ui.overlay.ContactOverlay as Overlay
import android.annotation.SuppressLint
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.common.ui.views.getBounds
import app.contacts.ContactItem
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.wrappers.WrappedMessageWithCopy
import app.json.Json
import com.seldezo.ui.overlay.saved.OverlayState
import app.json.JsonException
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.ListUtils
import com.seldezo.ui.VibrationHelper
import com.seldezo.ui.SeldezoBase
import net.beltator.R
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class OverlayService : Service(), OverlayManager {
    /**
     * Created in onCreate and read by nearly every other member, so no member that uses it may run
     * before onCreate.
     */
    private lateinit var environment: OverlayEnvironment
    /**
     * Window-level view for the drop-to-remove zone; it is null until the first overlay is made,
     * and onDestroy removes it from the window manager.
     */
    private var dragTarget: View? = null
    private lateinit var handler: Handler
    private var windowManager: WindowManager? = null
    private var overlayReceiver: BroadcastReceiver? = null
    /**
     * Keyed by contact id, so each contact has at most one entry. ConcurrentHashMap iterators do
     * not throw when entries are removed during a loop, which verifyOverlays depends on.
     */
    private val overlays = ConcurrentHashMap<String, Overlay>()
    /**
     * Written by the push-to-talk callbacks below and by setPlayingAudio.
     */
    private var playingAudio = false
    /**
     * Holds the intersection result of the previous onOverlayMoved call, so the vibration fires
     * once when a drag enters the remove zone rather than on every move.
     */
    private var lastIntersects = false
    /**
     * Bridges audio state events to the service: stop, resume and update all reload and re-check
     * overlays, level changes refresh the audio levels, and channel status changes refresh each
     * overlay's mode.
     */
    private val overlayObserver = object : ListOverlay.OverlayStateListener() {

        override fun onStop() {
            onUpdate()
        }

        override fun onUpdate() {
            // load returns at once if any overlay exists, so on a repeated update only
            // verifyOverlays has an effect.
            load()
            verifyOverlays()
        }

        override fun onDecoderLevelChanged() {
            updateAudioLevels()
        }

        override fun onRecorderLevelChange() {
            updateAudioLevels()
        }

        override fun onChannelStatus(channelName: String, state: String) {
            updateOverlayMode()
        }

        override fun onResume() {
            onUpdate()
        }
    }
    /**
     * Tracks microphone use for any contact: a request sets the flag, and both completion and
     * teardown clear it.
     */
    private val pttCallbacker = object : ListOverlay.PttCallbacker() {

        override fun onMicRequest(contactId: String) {
            playingAudio = true
        }

        override fun onMicComplete(contactId: String) {
            playingAudio = false
        }

        override fun onMicTeardown(contactId: String) {
            playingAudio = false
        }
    }

    companion object {
        /**
         * Set at the end of onCreate and cleared at the end of onDestroy; because it lives in the
         * companion, it is shared by the whole process.
         */
        private var running: Boolean = false

        fun isRunning(): Boolean {
            return running
        }

        // Entry points for the service's listeners and tasks (OverlayEventListener,
        // OverlayStateListener, OverlayVisibilityTask, OverlayHandlerTask, RemoveOverlayTask).
        @JvmStatic
        fun load(service: OverlayService) = service.load()

        @JvmStatic
        fun unload(service: OverlayService) = service.unload()

        @JvmStatic
        fun verifyOverlays(service: OverlayService) = service.verifyOverlays()

        @JvmStatic
        fun updateOverlayMode(service: OverlayService) = service.updateOverlayMode()

        @JvmStatic
        fun setPlayingAudio(service: OverlayService, playing: Boolean) {
            service.playingAudio = playing
        }

        @JvmStatic
        fun getHandler(service: OverlayService): Handler = service.handler

        @JvmStatic
        fun getEnvironment(service: OverlayService): OverlayEnvironment = service.environment

        @JvmStatic
        fun remove(service: OverlayService, overlay: Overlay, method: String) = service.remove(overlay, method)
    }

    override fun onCreate() {
        super.onCreate()
        environment = DefaultOverlayEnvironment()
        handler = Handler()
        // Registered after environment and handler are assigned, because the listener's callbacks
        // use both.
        environment.audio.getEvents().addStateListener(overlayObserver)
        windowManager = getSystemService("window") as WindowManager
        // The null check stops a second receiver from being registered, and the receiver reacts
        // only to the overlay action.
        if ((overlayReceiver == null)) {
            overlayReceiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context?, intent: Intent) {
                    if ((intent.getAction() == "com.seldezo.overlay")) {
                        processIntent(intent)
                    }
                }
            }
            registerReceiver(overlayReceiver, IntentFilter("com.seldezo.overlay"))
        }
        SeldezoBase.addListener(pttCallbacker)
        running = true
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Broadcasts and callbacks are stopped first so that no new overlay is created while
        // unload clears the map; the drag target is detached afterwards.
        val receiver = overlayReceiver
        if ((receiver != null)) {
            unregisterReceiver(receiver)
            overlayReceiver = null
        }
        SeldezoBase.removeListener(pttCallbacker)
        environment.audio.getEvents().removeStateListener(overlayObserver)
        unload()
        dragTarget?.let {
            windowManager?.removeView(it)
        }
        dragTarget = null
        running = false
    }

    /**
     * Clears the overlays when the task is removed, but leaves the receiver and listeners
     * registered until onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        unload()
    }

    /**
     * Each guard returns without change: a non-empty map (which prevents duplicates), a controller
     * with no overlay, a disabled controller, or no saved string. Saved entries whose contact can
     * no longer be found are skipped, so they drop out of storage at the next persist.
     */
    private fun load() {
        if ((!overlays.isEmpty())) {
            return
        }
        if ((!OverlayControllerHolder.get().hasOverlay())) {
            return
        }
        if ((!OverlayControllerHolder.get().isEnabled())) {
            return
        }
        val str = environment.accounts.getConfigString("key_overlay", null)
        if ((str == null)) {
            return
        }
        try {
            val fromJson = Json.codec.fromJson(str, OverlayState::class.java) as OverlayState?
            if ((fromJson == null)) {
                return
            }
            val items = fromJson.getItems()
            if ((items != null)) {
                val it = items.iterator()
                while (it.hasNext()) {
                    val overlayPersist = it.next()
                    val contact = findContact(overlayPersist.getContactId())
                    if ((contact != null)) {
                        makeOverlay(contact, overlayPersist.getCreated(), overlayPersist.getX(), overlayPersist.getY())
                    }
                }
            }
        } catch (t: JsonException) {
            // A malformed saved string is logged, and the stored value is not changed.
            environment.platformServices.error("(XOLO) exception loading", t)
        }
    }

    /**
     * Unlike remove, this sends no analytics and does not persist, so the saved positions survive
     * for the next load.
     */
    private fun unload() {
        val it = overlays.entries.iterator()
        while (it.hasNext()) {
            it.next().value.remove()
        }
        overlays.clear()
        base.client.state.UiState.setOverlayShown(false)
    }

    /**
     * Returns null both when there is no current contact list and when the id is not in it;
     * callers treat the two cases the same way.
     */
    private fun findContact(contactId: String): ContactItem? {
        val contacts = environment.currentContact
        if ((contacts == null)) {
            return null
        }
        return contacts.findById(contactId)
    }

    /**
     * Needs an overlay id extra and a foreground app. A resuming task triggers load. Otherwise an
     * overlay is created for the id's contact if none exists, and the state is persisted whether
     * or not a new overlay was added. An unknown contact id returns before anything is persisted.
     */
    private fun processIntent(intent: Intent) {
        val stringExtra = intent.getStringExtra("EXTRA_OVERLAY_ID")
        if ((stringExtra == null)) {
            return
        }
        if ((!ServiceLocator.isForeground())) {
            return
        }
        if (intent.getBooleanExtra("EXTRA_TASK_RESUMING", false)) {
            load()
        } else {
            val findOverlay = overlays[stringExtra]
            if ((findOverlay == null)) {
                val findContact = findContact(stringExtra)
                if ((findContact == null)) {
                    return
                }
                // Passing -1 for both coordinates asks makeOverlay to pick the next free stacked
                // position.
                makeOverlay(findContact, Date(), -1, -1)
                val analytics = environment.analytics
                // Read after makeOverlay, so total_overlays includes the new overlay when it was
                // added successfully.
                val size = overlays.size
                val basicAnalyticsEvent = BasicAnalyticsEvent("overlay_activator")
                basicAnalyticsEvent.putProperty("method", "talk_screen")
                val type = findContact.type
                // Maps the contact type to a label: 1 and 3 give channel, 0 gives user, 4 gives
                // adhoc, and any other value or null gives unknown. An enabled contact then
                // overrides the label with echo.
                var contactType = if ((type == null || type != 1)) {
                    if ((type == null || type != 3)) {
                        if ((type == null || type != 0)) {
                            if ((type == null || type != 4)) {
                                "unknown"
                            } else {
                                "adhoc"
                            }
                        } else {
                            "user"
                        }
                    } else {
                        "channel"
                    }
                } else {
                    "channel"
                }
                if ((findContact.isEnabled())) {
                    contactType = "echo"
                }
                basicAnalyticsEvent.putProperty("type", contactType)
                basicAnalyticsEvent.putProperty("total_overlays", size)
                analytics.send(WrappedMessageWithCopy(basicAnalyticsEvent))
            }
            persist()
        }
    }

    /**
     * Adds the inflated remove zone as its own window, with its height taken from the drag target
     * dimension. The view and both of its children start invisible (visibility 4), and only
     * onOverlayMoved shows them.
     */
    private fun makeDragTarget() {
        val layoutParams: WindowManager.LayoutParams
        val environment = environment
        val dragTarget = environment.lifecycle.inflate(this, environment.preferences, R.layout.overlay_drag_target, null, false)
        this.dragTarget = dragTarget
        layoutParams = WindowManager.LayoutParams(-1, -2, 2038, 40, -3)
        layoutParams.gravity = 48
        layoutParams.height = ListUtils.getDimensionPixelSize(R.dimen.overlay_drag_target_height)
        windowManager?.addView(this.dragTarget, layoutParams)
        this.dragTarget?.findViewById<TextView?>(R.id.remove_text)?.visibility = 4
        this.dragTarget?.findViewById<ImageView?>(R.id.remove_image)?.visibility = 4
        this.dragTarget?.visibility = 4
    }

    /**
     * Removes overlays whose contact is gone or no longer selectable and refreshes the contact
     * object of the others. Removal goes through remove, so each dropped overlay is also reported
     * and persisted.
     */
    private fun verifyOverlays() {
        val it = overlays.keys.iterator()
        while (it.hasNext()) {
            val key = it.next()
            val findContact = findContact(key)
            val findOverlay = overlays[key]
            if ((findContact == null)) {
                if ((findOverlay != null)) {
                    remove(findOverlay, "invalid")
                }
            } else {
                findOverlay?.contact = findContact
                if ((!findContact.isSelectable())) {
                    findOverlay?.let {
                        remove(it, "invalid")
                    }
                }
            }
        }
        val it2 = overlays.entries.iterator()
        while (it2.hasNext()) {
            val value = it2.next().value
            // Each remaining overlay gets an OverlayHandlerTask with code 6, posted so that the
            // view work runs on the handler's thread.
            handler.post(OverlayHandlerTask(6, value))
        }
    }

    private fun makeOverlay(contact: ContactItem, opened: Date, x: Int, y: Int) {
        var x = x
        var y = y
        if (((x == -1) && (y == -1))) {
            // Stack new overlays upwards from the bottom left corner until a free spot is found
            val size: Point = Point(0, 0)
            windowManager?.let {
                it.defaultDisplay?.getSize(size)
            }
            size.y -= ListUtils.getDimensionPixelSize(R.dimen.overlay_initial_bottom_margin)
            size.x = ListUtils.getDimensionPixelSize(R.dimen.overlay_initial_left_margin)
            // Example: with a display 1920 pixels tall, a bottom margin of 200 and a step of 150,
            // the first overlay goes to y 1720; if one already sits at the left-margin x and y
            // 1720, the next goes to 1570. Only an exact x and y match counts as taken, so an
            // overlay that has been moved frees its slot.
            while (true) {
                var available = true
                for (overlay in overlays.values) {
                    if (((overlay.x == size.x) && (overlay.y == size.y))) {
                        available = false
                        break
                    }
                }
                if (available) {
                    x = size.x
                    y = size.y
                    break
                }
                size.y -= ListUtils.getDimensionPixelSize(R.dimen.overlay_initial_margin)
            }
        }
        try {
            // The drag target is created with the first overlay and kept afterwards.
            if ((dragTarget == null)) {
                makeDragTarget()
            }
            overlays[contact.id] = Overlay(environment, this, windowManager, this, contact, opened, x, y)
            base.client.state.UiState.setOverlayShown(true)
        } catch (t: WindowManager.BadTokenException) {
            environment.platformServices.error("(XOLO) Exception creating overlay", t)
        }
    }

    /**
     * Computes one shared level from the incoming message's decoder latency, or from the sending
     * message's recorder depth when nothing is incoming, or 0, divided by 30. For example, a
     * latency of 15 gives 0.5. The incoming user's overlay gets LevelUpdateTask, the sending
     * contact's overlay gets LevelUpdateTaskB, and every other overlay gets an OverlayHandlerTask
     * with code 2.
     */
    private fun updateAudioLevels() {
        val msgManager = environment.connectionState
        val incomingMessageForCurrentChannel = msgManager?.getActiveMessage()
        val mainActivity = msgManager?.getSendingMessage()
        val latency = if ((incomingMessageForCurrentChannel != null)) incomingMessageForCurrentChannel.getDecoderLatency().toFloat() else if ((mainActivity != null)) mainActivity.getRecorderDepth().toFloat() else 0.0f
        val f = 30.0f
        val level: Float = (latency / f)
        val it = overlays.entries.iterator()
        while (it.hasNext()) {
            val value = it.next().value
            val key = value.contact.id
            if ((key == incomingMessageForCurrentChannel?.getUser()?.id)) {
                handler.post(LevelUpdateTask(value, this, incomingMessageForCurrentChannel, level, mainActivity))
            } else {
                var sender: String? = null
                if ((mainActivity != null)) {
                    sender = mainActivity.getContact()?.id
                }
                if ((key == sender)) {
                    handler.post(LevelUpdateTaskB(value, this, incomingMessageForCurrentChannel, level, mainActivity))
                } else {
                    handler.post(OverlayHandlerTask(2, value))
                }
            }
        }
    }

    /**
     * Uses the same three-way split as updateAudioLevels, without levels: the active message's
     * user gets code 3, the sending contact gets 4, and all others get 5. The active match is
     * checked first, so a contact that is both receiving and sending gets 3.
     */
    private fun updateOverlayMode() {
        val msgManager = environment.connectionState
        val activeChannel = msgManager?.getActiveMessage()
        val sendingChannel = msgManager?.getSendingMessage()
        val it = overlays.entries.iterator()
        while (it.hasNext()) {
            val value = it.next().value
            val contactId = value.contact.id
            var key: String? = null
            if ((contactId == activeChannel?.getUser()?.id)) {
                handler.post(OverlayHandlerTask(3, value))
            } else {
                if ((sendingChannel != null)) {
                    key = sendingChannel.getContact()?.id
                }
                if ((contactId == key)) {
                    handler.post(OverlayHandlerTask(4, value))
                } else {
                    handler.post(OverlayHandlerTask(5, value))
                }
            }
        }
    }

    override fun onDragEnd() = persist()

    /**
     * Writes a snapshot of every overlay under the key that load reads. An empty map writes an
     * empty list, so no overlays are restored later. A serialization failure is logged, and the
     * previously saved value stays.
     */
    fun persist() {
        val list = ArrayList<OverlayPersist>()
        val it = overlays.entries.iterator()
        while (it.hasNext()) {
            list.add(it.next().value.toPersist())
        }
        val state = OverlayState(list)
        try {
            environment.accounts.setConfigString("key_overlay", Json.codec.toJson(state, OverlayState::class.java))
        } catch (t: JsonException) {
            environment.platformServices.error("(XOLO) exception persisting", t)
        }
    }

    /**
     * Compares the dragged overlay's bounds with those of the remove image, and missing bounds
     * count as no overlap. Over the zone the text is shown and the image hidden; elsewhere the
     * reverse happens, and the zone itself stays visible in both cases.
     */
    @SuppressLint("InflateParams")
    override fun onOverlayMoved(overlay: Overlay) {
        val bounds = getBounds(dragTarget?.findViewById<ImageView?>(R.id.remove_image))
        val overlayBounds = getBounds(overlay.getView())
        val intersects = if ((((bounds == null) || (overlayBounds == null)) || !Rect.intersects(bounds, overlayBounds))) false else true
        if ((intersects)) {
            if (!lastIntersects) {
                VibrationHelper.vibrateShort()
            }
            dragTarget?.findViewById<TextView?>(R.id.remove_text)?.visibility = 0
            dragTarget?.findViewById<ImageView?>(R.id.remove_image)?.visibility = 4
            dragTarget?.visibility = 0
        } else {
            dragTarget?.findViewById<TextView?>(R.id.remove_text)?.visibility = 4
            dragTarget?.findViewById<ImageView?>(R.id.remove_image)?.visibility = 0
            dragTarget?.visibility = 0
        }
        lastIntersects = intersects
    }

    /**
     * On drop, an overlay lying over the remove image is removed through a posted
     * RemoveOverlayTask. The drag target is hidden in every case.
     */
    override fun onOverlayRemoved(overlay: Overlay) {
        val bounds = getBounds(dragTarget?.findViewById<ImageView?>(R.id.remove_image))
        val overlayBounds = getBounds(overlay.getView())
        val intersects = if ((((bounds == null) || (overlayBounds == null)) || !Rect.intersects(bounds, overlayBounds))) false else true
        if ((intersects)) {
            handler.post(RemoveOverlayTask(this, overlay))
        }
        dragTarget?.findViewById<TextView?>(R.id.remove_text)?.visibility = 4
        dragTarget?.findViewById<ImageView?>(R.id.remove_image)?.visibility = 4
        dragTarget?.visibility = 4
    }

    /**
     * Takes the entry out of the map before setting the shown flag from the entries that remain,
     * then removes the window, reports the dismissal and persists. The opened_value property is in
     * whole seconds since creation, so an overlay open for 90,500 ms gives 90. total_overlays is
     * counted after the removal.
     */
    private fun remove(overlay: Overlay, method: String) {
        overlays.remove(overlay.contact.id)
        base.client.state.UiState.setOverlayShown(overlays.isNotEmpty())
        overlay.remove()
        val analytics = environment.analytics
        val size = overlays.size
        val time = (Date().time - overlay.created.time) / 1000
        val basicAnalyticsEvent = BasicAnalyticsEvent("overlay_dismissed")
        basicAnalyticsEvent.putProperty("opened_value", time)
        val contact = overlay.contact
        val type = contact?.type
        // Uses the same type mapping as processIntent, except that a null contact also gives
        // unknown.
        var contactType = if ((type == null || type != 1)) {
            if ((type == null || type != 3)) {
                if ((type == null || type != 0)) {
                    if ((type == null || type != 4)) {
                        "unknown"
                    } else {
                        "adhoc"
                    }
                } else {
                    "user"
                }
            } else {
                "channel"
            }
        } else {
            "channel"
        }
        if ((contact?.isEnabled() == true)) {
            contactType = "echo"
        }
        basicAnalyticsEvent.putProperty("type", contactType)
        basicAnalyticsEvent.putProperty("method", method)
        basicAnalyticsEvent.putProperty("total_overlays", size)
        analytics.send(WrappedMessageWithCopy(basicAnalyticsEvent))
        persist()
    }
}
