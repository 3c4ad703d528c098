/*
 * Keeps the state of the home-screen contact widgets and redraws them as RemoteViews. One
 * instance, created lazily by getInstance, holds a ContactPresenter for each widget id.
 * syncWidgets builds that map from the ids AppWidgetManager reports, and restores each widget's
 * bound contact from JSON that saveWidgetContacts writes to the time source. updateState derives
 * connection, work-mode and talking state from the network client, then redraws through
 * updateWidget, which picks texts, colours, images and click intents. Taps come back as broadcasts
 * that handleIntent turns into talk-screen launches, message start or end, or picture sends.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import com.seldezo.client.core.ServiceLocator
import com.seldezo.client.core.events.ContactList
import com.seldezo.client.core.events.ContactsChangedEvent
import com.seldezo.ui.WidgetProvider
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.AppVersion
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.ptt.ButtonSource

import com.seldezo.client.core.AppLog
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.picture.cache.RefCounted
import app.collections.FlagHolder
import app.collections.NameHolder
import app.collections.StringUtils

import net.beltator.R

import org.json.JSONException
import org.json.JSONObject

import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor is private, so instances come only from getInstance. As a UiEventListener, its
 * onAppInitialized override retries registration.
 */
@SuppressLint("UseSparseArrays")
open class WidgetStateStore @SuppressLint("UseSparseArrays") private constructor(context: Context) : UiEventListener {
    /**
     * Status line used when the widget has no talk status of its own. updateState sets it to
     * empty, or to the offline text when not connected.
     */
    private var statusText: String? = ""
    /**
     * User of the message being received, or null. updateWidget compares it with each widget's
     * contact to pick the receiving background or the is_talking text.
     */
    private var activeContact: ContactItem? = null
    /**
     * Contact of the current outgoing connection, or null. A widget whose contact matches it is
     * drawn as sending.
     */
    private var pendingContact: ContactItem? = null
    /**
     * Single 1x1 bitmap created on first need and reused for every empty image slot.
     */
    private var placeholderBitmap: Bitmap? = null
    /**
     * True when signed in or contacts are always shown. The send-picture button appears only while
     * this holds.
     */
    private var connected = false
    /**
     * Selects the work background, and when set no avatars are loaded.
     */
    private var workMode = false
    /**
     * The three text colours are read from resources in init. If that read throws, fixed ARGB
     * constants are used instead.
     */
    private var normalTextColor = 0
    private var secondaryTextColor = 0
    private var inactiveTextColor = 0
    /**
     * A concurrent map, so loops over values in updateAll, updateState and the event handlers
     * don't throw ConcurrentModificationException when widgets are added or removed meanwhile.
     */
    private val widgets = ConcurrentHashMap<Int, ContactPresenter>()
    /**
     * Caches the circle icons built by getIcon, keyed by contact type, so each one is drawn only
     * once.
     */
    private val iconCache = HashMap<Int, Bitmap?>()
    /**
     * Tab handed to the contact picker. setTab compares it case-insensitively.
     */
    private var selectedTab: String? = "RECENTS"
    /**
     * Set while an image-send request is outstanding, so repeated picture taps are ignored. The
     * success and failure callbacks both clear it.
     */
    private var pictureSending = false

    init {
        try {
            normalTextColor = ContextCompat.getColor(context, R.color.widget_normal_text)
            secondaryTextColor = ContextCompat.getColor(context, R.color.widget_secondary_text)
            inactiveTextColor = ContextCompat.getColor(context, R.color.widget_inactive_text)
        } catch (unused: Throwable) {
            normalTextColor = -0x21000001
            secondaryTextColor = -0x75000001
            inactiveTextColor = 0x42ffffff
        }
        // Widgets are synced before registration is tried, so presenters exist even when
        // SeldezoBase is not yet initialized.
        syncWidgets(context)
        // The listener stays attached only until register() succeeds. Until then, onAppInitialized retries
        // registration.
        SeldezoBase.addListener(this)
        register()
    }

    /**
     * Redraws every widget with the current shared state, without recomputing it the way
     * updateState does.
     */
    fun updateAll(context: Context) {
        for (presenter in widgets.values) updateWidget(context, presenter)
    }

    /**
     * Rebuilds the presenter map from the ids the system reports for WidgetProvider. With no
     * network client, each id only gets a presenter. Otherwise, when signed in or always showing
     * contacts with a usable account, the bound contact is read back from the saved JSON. A widget
     * whose contact is not found has its presenter released and replaced by a fresh unbound one.
     */
    fun syncWidgets(context: Context) {
        var widgetIds: IntArray? = null
        try {
            val contactProvider = ComponentName(context, WidgetProvider::class.java)
            // Any failure leaves widgetIds null, and the method returns without touching the map.
            widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(contactProvider)
        } catch (ignored: Throwable) {
        }

        if (widgetIds == null) return
        val client = AppGlobals.getNetwork()
        if (client == null) {
            for (widgetId in widgetIds) addWidget(context, widgetId)
            return
        }
        val isConnected = client.isSignedIn
        for (widgetId in widgetIds) {
            var contact: ContactItem? = null
            // When neither signed in nor always showing contacts, contact stays null, so the
            // widget is reset to unbound below.
            if (isConnected || client.isAlwaysShowContactsFlag) {
                addWidget(context, widgetId)
                if (client.account.isUsable()) {
                    val ts = AppGlobals.getTimeSource()
                    synchronized(ts) {
                        val json = ts.getWidgets()
                        if (json != null) {
                            // Entries are keyed by the widget id as a string, as
                            // saveWidgetContacts writes them. A missing entry leaves the widget
                            // unbound.
                            val cj = json.optJSONObject(widgetId.toString())
                            if (cj != null) {
                                val contactName = cj.optString("contact_name")
                                val contactType = cj.optInt("contact_type", -1)
                                // Types 1 and 3 are looked up by name through findChannelOrGroup.
                                // Any other type goes through findByNameAndType, including -1 when
                                // the field is missing.
                                contact = if (contactType == 1 || contactType == 3) {
                                    client.contactStore.findChannelOrGroup(contactName)
                                } else {
                                    client.contactStore.findByNameAndType(contactName, contactType)
                                }
                            }
                        }
                    }
                }
            }
            if (contact != null) {
                setContact(context, widgetId, contact)
            } else {
                // Dropping and re-adding the presenter clears any stale binding while keeping the
                // widget present with fresh size options.
                val presenter = widgets.remove(widgetId)
                presenter?.release()
                addWidget(context, widgetId)
            }
        }
    }

    /**
     * Recomputes connection, work mode, status text and the two talking contacts, then redraws
     * every widget. A null context changes nothing.
     */
    fun updateState(context: Context?) {
        if (context == null) return
        val client = AppGlobals.getNetwork()
        if (client == null) {
            connected = false
            workMode = AppVersion.isAppReady()
            statusText = ""
            activeContact = null
            pendingContact = null
        } else {
            val ac = client.audioController
            val di = AppGlobals.getDeviceInfo()
            connected = client.isSignedIn || client.isAlwaysShowContactsFlag
            // workMode holds when the app is ready, or when offline use is allowed and the client
            // is active, logging out or always showing contacts.
            workMode =
                AppVersion.isAppReady() || client.isOfflineAllowed && (client.isActive || client.isLoggingOut || client.isAlwaysShowContactsFlag)
            if (!connected) {
                statusText = di.formatName("status_offline")
                activeContact = null
                pendingContact = null
            } else {
                activeContact = ac.getActiveMessage()?.getUser()
                pendingContact = ac.getCurrent()?.getContact()
                // Both contacts are cleared only when the receiving side is incomplete and the
                // sending side is too. For example, with no active message but a current
                // connection to contact Y, both stay set and the widget for Y draws as sending.
                // With a sending message but no current connection, pendingContact is null and
                // both are cleared.
                if (ac.getActiveMessage() == null || activeContact == null) if (ac.getCurrent() == null && ac.getSendingMessage() == null || pendingContact == null) {
                    activeContact = null
                    pendingContact = null
                }
                statusText = ""
            }
        }
        for (presenter in widgets.values) updateWidget(context, presenter)
    }

    /**
     * Registration can first succeed here, once the app reports it is initialized. register
     * ignores every call after its first success.
     */
    override fun onAppInitialized() {
        register()
    }

    /**
     * A partial contact list triggers a full resync. Otherwise only widgets whose bound contact is
     * in the list are refreshed and redrawn, and unbound widgets are left as they are.
     */
    fun onContactChanged(context: Context, contacts: ContactList) {
        if (contacts.isPartial()) {
            syncWidgets(context)
            return
        }
        for (widgetContactPresenter in widgets.values) {
            val contact = widgetContactPresenter.contact ?: continue
            if (!contacts.contains(contact)) continue
            widgetContactPresenter.refresh()
            updateWidget(context, widgetContactPresenter)
        }
    }

    /**
     * The service's contacts-changed event (type 7): widgets showing a changed contact get their
     * contact looked up again and are redrawn.
     */
    fun onContactsChanged(context: Context, change: ContactsChangedEvent) {
        for (widgetContactPresenter in widgets.values) {
            val contact = widgetContactPresenter.contact ?: continue
            if (!change.contains(contact)) continue
            widgetContactPresenter.refresh()
            updateWidget(context, widgetContactPresenter)
        }
    }

    /** The channel list changed: every widget is redrawn. */
    fun onChannelsChanged(context: Context) {
        updateAll(context)
    }

    /** The selected contact changed: the widgets that follow it (no bound contact) are redrawn. */
    fun updateContact(context: Context) {
        refreshUnbound(context)
    }

    @SuppressLint("InlinedApi")
    fun onWidgetResized(context: Context, widgetId: Int) {
        val presenter = widgets[widgetId] ?: return
        val wm = AppWidgetManager.getInstance(context)
        var options: Bundle? = null
        try {
            options = wm.getAppWidgetOptions(widgetId)
        } catch (ignored: Throwable) {
        }

        if (options != null) {
            // Integer division: a minimum width of 250 gives (250 + 32) / 80 = 3 lines. That shows
            // the profile and allows send picture, but hides the open button unless visible is
            // set. A missing width defaults to 1024 and gives 13.
            presenter.maxLines = (options.getInt("appWidgetMinWidth", 1024) + 32) / 80
            // visible is true only when the category option equals 2.
            presenter.visible = options.getInt("appWidgetCategory", 0) == 2
        } else {
            // Unreadable options fall back to 4 lines with visible off.
            presenter.maxLines = 4
            presenter.visible = false
        }
        updateWidget(context, presenter)
    }

    /**
     * Redraws only the widgets with no bound contact. In updateWidget these follow the status
     * holder's recent contact, so they change when it changes.
     */
    fun refreshUnbound(context: Context) {
        for (presenter in widgets.values) {
            if (presenter.contact != null) continue
            updateWidget(context, presenter)
        }
    }

    /**
     * Writes one JSON object, keyed by widget id string, with each bound contact's raw name and
     * type, which is the format syncWidgets reads back. Unbound widgets are left out, and the new
     * object replaces whatever was stored. Nothing is written while the account is unusable.
     */
    fun saveWidgetContacts() {
        if (!SeldezoBase.getInstance().getClient().account.isUsable()) return
        val ts = AppGlobals.getTimeSource()
        val contactsJson = JSONObject()
        for (presenter in widgets.values) {
            val pj = JSONObject()
            val boundContact = presenter.contact
            if (boundContact != null) {
                try {
                    pj.put("contact_name", boundContact.getRawName())
                    pj.put("contact_type", boundContact.getType())
                    contactsJson.put(presenter.ownerId.toString(), pj)
                } catch (ignored: JSONException) {
                }
            }
        }
        ts.setWidgets(contactsJson)
    }

    fun setTab(context: Context, tab: String?) {
        // A null selectedTab compares as empty. If the tab is unchanged, ignoring case, no state
        // update or redraw happens.
        if (!(selectedTab ?: "").equals(tab, ignoreCase = true)) {
            selectedTab = tab
            updateState(context)
        }
    }

    /**
     * An existing presenter for the id is kept, and size options are always reapplied and the
     * widget redrawn. A repeated call therefore only redraws.
     */
    fun addWidget(context: Context, widgetId: Int) {
        if (!widgets.containsKey(widgetId)) {
            val presenter = ContactPresenter(widgetId, this)
            widgets[widgetId] = presenter
        }
        onWidgetResized(context, widgetId)
    }

    /**
     * Releases the removed presenter. An unknown id does nothing.
     */
    fun removeWidget(widgetId: Int) {
        val presenter = widgets.remove(widgetId)
        presenter?.release()
    }

    /**
     * Handles the three widget broadcasts. Any other action, or a missing widget id (-1), is
     * ignored. With a client and a presenter, the target is the bound contact looked up again. For
     * an unbound widget it is the recent contact, together with its subchannel and settings.
     */
    fun handleIntent(context: Context, intent: Intent) {
        val action = intent.action
        if (action != "com.seldezo.ptt.TOGGLE" && action != "com.seldezo.picture.SEND" && action != "com.seldezo.OPEN") return
        val widgetId = intent.getIntExtra("com.seldezo.WIDGET_ID", -1)
        if (widgetId == -1) return
        val c = AppGlobals.getNetwork()
        // If the service does not exist yet, a start broadcast carrying the widget id is sent.
        // Handling still goes on in this same call, and a send failure is only logged.
        if (!Svc.isServiceCreated()) {
            val startIntent = Intent("com.seldezo.intent.start")
            startIntent.putExtra("com.seldezo.WIDGET_ID", widgetId)
            startIntent.setPackage(context.packageName)
            try {
                context.sendBroadcast(startIntent)
            } catch (t: Throwable) {
                AppLog.logError("(WIDGET) Failed to start the service", "entry", "(WIDGET) Failed to start the service", t)
            }
        }
        val presenter = widgets[widgetId]
        val boundContact: ContactItem? = presenter?.contact
        if (c != null && presenter != null) {
            val contact: ContactItem?
            val status: String?
            val statusUri: ChannelUser?
            if (boundContact != null) {
                contact = c.contactStore.find(boundContact)
                status = null
                statusUri = null
            } else {
                val statusHolder = c.statusHolder
                contact = c.contactStore.findMatching(statusHolder.getRecentContact(), true)
                status = statusHolder.getSubchannel()
                statusUri = statusHolder.getSettings()
            }
            // OPEN does not need sign-in. It opens the contact's talk screen, or launches the app
            // when there is no contact.
            if (action == "com.seldezo.OPEN") {
                if (contact != null) {
                    App.showTalkScreen(contact.getKey(), status, statusUri)
                } else {
                    SeldezoBase.launchWithOptions(true, true)
                }
                return
            }
            // TOGGLE and picture SEND both need a contact and a client that is signed in or always
            // shows contacts. Otherwise the client's error alert is shown.
            if (contact == null || !(c.isSignedIn || c.isAlwaysShowContactsFlag)) {
                c.showMessageErrorAlert()
                return
            }
            if (action == "com.seldezo.ptt.TOGGLE") {
                // presenter.pending is set by updateWidget when the sending message's recipient is
                // this widget's contact. It decides whether the tap starts a message or ends it.
                if (!presenter.pending) {
                    AppLog.logDebug("Message begin (widget)", "entry", "Message begin (widget)")
                    c.connectTo(ButtonSource.HomeScreenWidget, null, null, null, contact, null, null)
                } else {
                    AppGlobals.getLogger().log("Message end (widget)")
                    c.scheduleMessageEnd()
                }
                return
            } else if (action == "com.seldezo.picture.SEND") {
                if (pictureSending) return
                val msgHolder = FlagHolder()
                val _status = NameHolder()
                // The send goes ahead only when canSendImage returns true and also sets msgHolder.
                // Otherwise any status text it filled in is shown as a toast.
                if (SeldezoActivity.canSendImage(contact, msgHolder, _status, false) && msgHolder.value) {
                    pictureSending = true
                    SeldezoBase.getInstance().getClient().requestImageSend(
                        contact,
                        SeldezoBase.getInstance(),
                        Runnable {
                            // Success callback: it picks the resize size and byte limit, then
                            // starts the image picker with an ImageSendMenuItem that carries the
                            // contact, subchannel and settings.
                            pictureSending = false
                            val senderName = SeldezoBase.getInstance().getClient().getAccountId()
                            val offlineMode = SeldezoBase.getInstance().getClient().statusCode == 0
                            val resizeSize = if (offlineMode) 320 else 1280
                            val resizeQuality = if (offlineMode) 102400 else 307200
                            val maxBytes = AppGlobals.getTimeSource().getMaxPacketSize() - 15360
                            // Status code 0 picks the smaller pair, and the limit is capped by the
                            // packet size minus 15360. With a packet size of 65536: min(102400,
                            // 50176) = 50176.
                            val maxDataLength = Math.min(resizeQuality, maxBytes)
                            val forward =
                                ImageSendMenuItem(
                                    this@WidgetStateStore, resizeSize, senderName, maxDataLength, contact,
                                    status, statusUri)
                            ListUtils.startImagePick(context, forward, null, false)
                        },
                        Runnable {
                            // Failure callback: it clears the flag, then shows the sign-in toast
                            // only if a client exists, the base is initialized, the client is not
                            // active and the service exists.
                            pictureSending = false
                            val aClient = AppGlobals.getNetwork()
                            if (aClient == null || !SeldezoBase.getInstance()
                                    .isInitialized || aClient.isActive || !Svc.isServiceCreated()
                            ) return@Runnable
                            val ci = AppGlobals.getDeviceInfo()
                            showToast(
                                ci.get("toast_image_send_sign_in")
                                    .replace("%name%", ContactIconBinder.getDisplayName(contact))
                            )
                        })
                } else if (_status.name != null) {
                    showToast(_status.name)
                }
                return
            }
        } else if (boundContact != null) {
            App.showTalkScreen(boundContact.getKey(), null, null)
            return
        } else if (action == "com.seldezo.OPEN") {
            SeldezoBase.launchWithOptions(true, true)
            return
        }
    }

    /**
     * Returns the cached circle icon for a contact type, drawing it once from the profile drawable
     * at the widget icon size. A null result is stored too, but the null check means the next call
     * draws it again.
     */
    private fun getIcon(type: Int): Bitmap? {
        var result = iconCache[type]
        if (result != null) return result
        val size = getIconSize()
        result = AvatarBuilder.drawableToCircleBitmap(
            DrawableFactory.getDrawable(
                AvatarBuilder.getProfileKey(type),
                null,
                size
            ), size, true, 0f, 0f
        )
        iconCache[type] = result
        return result
    }

    private fun getIconSize(): Int {
        return ListUtils.getDimensionPixelSize(R.dimen.widget_icon_size)
    }

    /**
     * Does its work at most once per process: only while initPending is still set and SeldezoBase
     * is initialized. It then detaches the listener, and syncs and redraws with the base as
     * context.
     */
    private fun register() {
        if (!initPending || !SeldezoBase.getInstance().isInitialized) return
        initPending = false
        SeldezoBase.removeListener(this)
        syncWidgets(SeldezoBase.getInstance())
        updateState(SeldezoBase.getInstance())
    }

    fun showToast(text: CharSequence?) {
        Svc.showToast(text, null)
    }

    /**
     * Builds the whole widget layout from scratch for one presenter and pushes it to
     * AppWidgetManager. Without a client or an initialized base, it only hides the two buttons and
     * clears pending. Otherwise it takes one of three branches, signing in, online or offline, to
     * choose title, images, colours and click targets.
     */
    fun updateWidget(context: Context, presenter: ContactPresenter) {
        val c = AppGlobals.getNetwork()
        val root = RemoteViews(context.packageName, R.layout.widget)
        root.setImageViewBitmap(
            R.id.send_picture,
            ImageLoaderFacade.loadBitmap(
                "ic_camera",
                IconStyle.DARK,
                ListUtils.getDimensionPixelSize(R.dimen.button_icon_size)
            )
        )
        root.setImageViewBitmap(
            R.id.open_seldezo,
            ImageLoaderFacade.loadBitmap(
                "ic_launch_app",
                IconStyle.DARK,
                ListUtils.getDimensionPixelSize(R.dimen.button_icon_size)
            )
        )
        var sendPictureVisible = false
        var avatarRef: RefCounted? = null
        if (c != null && SeldezoBase.getInstance().isInitialized) {
            val di = AppGlobals.getDeviceInfo()
            val intent = Intent(context, WidgetProvider::class.java)
            intent.action = "com.seldezo.OPEN"
            intent.putExtra("com.seldezo.WIDGET_ID", presenter.ownerId)
            // Each PendingIntent gets a fresh request code, so intents with the same action for
            // different widgets don't replace each other under FLAG_UPDATE_CURRENT.
            val openSeldezo = PendingIntent.getBroadcast(
                context,
                ServiceLocator.getSettings().nextRequestCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // A widget with no contact of its own follows the recent contact, as handleIntent talks to it.
            val contact = presenter.contact ?: c.contactStore.findMatching(c.statusHolder.getRecentContact(), true)
            val msg = c.audioController.sendingMessage
            val pending = msg != null && contact != null && contact.sameIdentity(msg.recipient)
            presenter.pending = pending
            // shouldWait only counts when pending holds. It switches the sending text from
            // talk_now to wait.
            val shouldWait = pending && msg?.shouldWait() == true
            val alwaysShowContacts = c.isAlwaysShowContactsFlag
            var color = inactiveTextColor
            var backgroundResource = if (workMode) R.drawable.widget_normal_bk_work else R.drawable.widget_normal_bk
            val signingIn = c.isActive
            // Values used while signing in or offline; the online branch replaces them
            val title: String?
            var profile1: Bitmap? = null
            var profile2: Bitmap?
            val progressVisible: Boolean
            var statusColor = color
            var openSeldezoVisible = false
            var profileClick: PendingIntent? = openSeldezo
            var talkClick: PendingIntent? = openSeldezo
            var pictureClick: PendingIntent? = null
            var openSeldezoIntent: PendingIntent? = null
            var description: String? = ""
            var status: String? = ""
            var statusLine: String? = ""
            // Signing in shows the progress view, and both click targets open the app. Always
            // showing contacts skips this branch and draws the online layout.
            if (signingIn && !alwaysShowContacts) {
                title = di.formatName("signing_in")
                profile2 = null
                progressVisible = true
            } else if (c.isSignedIn || alwaysShowContacts) {
                // Online
                if (presenter.maxLines > 2 && connected) {
                    var canSend = false
                    if (contact != null) {
                        val msgHolder = FlagHolder()
                        canSend = SeldezoActivity.canSendImage(contact, msgHolder, NameHolder(), false) && msgHolder.value
                    }
                    sendPictureVisible = canSend && (AppGlobals.getConfig().allowImageMessage().value as Boolean)
                }
                val pickIntent = Intent(context, PickContactActivity::class.java)
                pickIntent.action = Intent.ACTION_PICK
                pickIntent.putExtra("com.seldezo.WIDGET_ID", presenter.ownerId)
                pickIntent.putExtra(Intent.EXTRA_TITLE, di.formatName("select_widget_contact"))
                pickIntent.putExtra("TAB", selectedTab)
                pickIntent.putExtra("TABS", "RECENTS,USERS,CHANNELS")
                pickIntent.putExtra("THEME", "SELDEZO")
                val pick = PendingIntent.getActivity(
                    context, ServiceLocator.getSettings().nextRequestCode(),
                    pickIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                val sendIntent = Intent(context, WidgetProvider::class.java)
                sendIntent.action = "com.seldezo.ptt.TOGGLE"
                sendIntent.putExtra("com.seldezo.WIDGET_ID", presenter.ownerId)
                val send = PendingIntent.getBroadcast(
                    context, ServiceLocator.getSettings().nextRequestCode(),
                    sendIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                val pictureIntent = Intent(context, WidgetProvider::class.java)
                pictureIntent.action = "com.seldezo.picture.SEND"
                pictureIntent.putExtra("com.seldezo.WIDGET_ID", presenter.ownerId)
                val picture = PendingIntent.getBroadcast(
                    context, ServiceLocator.getSettings().nextRequestCode(),
                    pictureIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                val recipient = activeContact
                // Receiving means the active message's user is this widget's contact, and sending
                // means the current connection's contact is. Sending wins when both hold.
                val receiving = recipient != null && recipient.sameIdentity(contact)
                val pendingRecipient = pendingContact
                val sending = pendingRecipient != null && pendingRecipient.sameIdentity(contact)
                // set background based on state (sending, receiving, normal)
                var talkStatus = statusText
                if (sending) {
                    talkStatus = di.formatName(if (shouldWait) "wait" else "talk_now")
                    backgroundResource = R.drawable.widget_sending_bk
                } else if (receiving) {
                    backgroundResource = R.drawable.widget_receiving_bk
                } else if (recipient != null) {
                    val format = di.get("is_talking")
                    talkStatus = if (format.indexOf("%contact%") >= 0) {
                        StringUtils.replaceAll(
                            format, "%contact%",
                            ContactIconBinder.getDisplayName(recipient)
                        )
                    } else {
                        ContactIconBinder.getDisplayName(recipient) + " " + format
                    }
                }
                description = di.formatName("select_widget_contact")
                var autoStatus: String? = ""
                val icon: Bitmap?
                if (contact != null) {
                    title = ContactIconBinder.getContactName(contact)
                    // Show "auto" when no contact was picked for this widget
                    if (presenter.contact == null) autoStatus = di.formatName("auto")
                    icon = null
                } else {
                    // not selected, but it is still "automatic"
                    title = di.formatName("not_selected")
                    autoStatus = di.formatName("auto")
                    icon = getIcon(0)
                }
                // The bright colours are used only when connected and the contact is online.
                // Otherwise both lines keep the inactive colour.
                if (connected && contact != null && contact.isOnlineStatus) {
                    color = normalTextColor
                    statusColor = secondaryTextColor
                } else {
                    statusColor = color
                }
                // An avatar is loaded only for a real contact outside work mode. avatarRef holds
                // it until the views are pushed.
                if (icon == null && !workMode) {
                    val avatar = presenter.loadAvatar(getIconSize())
                    avatarRef = avatar
                    val drawable = avatar?.disposer?.drawable
                    if (drawable is BitmapDrawable) {
                        val bmp = drawable.bitmap
                        // A recycled or missing bitmap leaves profile1 null, so the type icon is
                        // used below.
                        profile1 = if (bmp != null && !bmp.isRecycled) bmp else null
                    }
                } else {
                    avatarRef = null
                    profile1 = null
                }
                // When no avatar was found, profile2 shows the contact's type icon, or type 0 when
                // there is no contact.
                profile2 = if (icon == null && profile1 == null) {
                    getIcon(if (contact != null) contact.getType() else 0)
                } else {
                    icon
                }
                openSeldezoIntent = openSeldezo
                openSeldezoVisible = true
                profileClick = pick
                talkClick = send
                pictureClick = picture
                statusLine = autoStatus
                status = talkStatus
                progressVisible = false
            } else {
                // Offline
                val icon = DrawableFactory.createBitmapWithTint(
                    "ic_status_user_offline",
                    IconStyle.DARK, getIconSize(),
                    ContextCompat.getColor(context, R.color.text_primary_disabled_dark)
                )
                profile2 = icon
                title = di.formatName("status_offline")
                progressVisible = false
            }
            // A non-empty talk status replaces the auto label on the second line.
            if (!MediaUtils.isEmpty(status)) statusLine = status
            root.setTextViewText(R.id.name, title)
            root.setTextViewText(R.id.status, statusLine)
            root.setTextColor(R.id.name, color)
            root.setTextColor(R.id.status, statusColor)
            root.setViewVisibility(R.id.status, if (MediaUtils.isEmpty(statusLine)) View.GONE else View.VISIBLE)
            root.setViewVisibility(R.id.send_picture, if (sendPictureVisible) View.VISIBLE else View.GONE)
            root.setViewVisibility(R.id.open_seldezo, if (openSeldezoVisible) View.VISIBLE else View.GONE)
            root.setContentDescription(R.id.profile_wrapper, description)
            run {
                // Use a shared 1x1 bitmap when there is no image
                if (profile1 == null) {
                    profile1 = placeholderBitmap
                    if (profile1 == null) {
                        profile1 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                        placeholderBitmap = profile1
                    }
                }
                root.setImageViewBitmap(R.id.profile1, profile1)
                if (profile2 == null) {
                    profile2 = placeholderBitmap
                    if (profile2 == null) {
                        profile2 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                        placeholderBitmap = profile2
                    }
                }
                root.setImageViewBitmap(R.id.profile2, profile2)
            }
            root.setViewVisibility(R.id.progress, if (progressVisible) View.VISIBLE else View.GONE)
            root.setInt(R.id.widget_root, "setBackgroundResource", backgroundResource)
            root.setOnClickPendingIntent(R.id.profile_wrapper, profileClick)
            root.setOnClickPendingIntent(R.id.talk_group, talkClick)
            root.setOnClickPendingIntent(R.id.send_picture, pictureClick)
            root.setOnClickPendingIntent(R.id.open_seldezo, openSeldezoIntent)
            // The profile is hidden below two lines. The open button needs an intent plus more
            // than three lines or the visible flag, and this overrides the visibility set just
            // above.
            root.setViewVisibility(R.id.profile_wrapper, if (presenter.maxLines >= 2) View.VISIBLE else View.GONE)
            root.setViewVisibility(
                R.id.open_seldezo, if (openSeldezoIntent != null && (presenter.maxLines > 3 || presenter.visible)) View.VISIBLE else View.GONE)
        } else {
            presenter.pending = false
            root.setViewVisibility(R.id.send_picture, View.GONE)
            root.setViewVisibility(R.id.open_seldezo, View.GONE)
        }
        try {
            AppWidgetManager.getInstance(context).updateAppWidget(presenter.ownerId, root)
        } catch (t: Throwable) {
        }
        // The avatar reference is released only after updateAppWidget, so it stays held while the
        // views are pushed, even if that push fails.
        avatarRef?.release()
    }

    /**
     * Null contacts and unknown ids are ignored. The binding is only persisted when
     * saveWidgetContacts runs.
     */
    fun setContact(context: Context, widgetId: Int, contact: ContactItem?) {
        contact ?: return
        val presenter = widgets[widgetId] ?: return
        presenter.contact = contact
        updateWidget(context, presenter)
    }

    companion object {
        /**
         * instance and initPending belong to the process. initPending turns false once, in
         * register.
         */
        private var instance: WidgetStateStore? = null
        private var initPending = true
        private val lock = Any()

        /** The name the service uses (WidgetUpdater). */
        @JvmStatic
        fun get(context: Context): WidgetStateStore = getInstance(context)

        /**
         * The fast path returns an existing instance without locking. Inside the lock instance is
         * checked again, so only one store is built, and building it syncs widgets and may
         * register.
         */
        @JvmStatic
        fun getInstance(context: Context): WidgetStateStore {
            val existing = instance
            if (existing != null) return existing
            synchronized(lock) {
                var store = instance
                if (store == null) {
                    AppGlobals.getLogger().log("(WIDGET) Starting up the manager")
                    store = WidgetStateStore(context)
                    instance = store
                }
                return store
            }
        }
    }
}
