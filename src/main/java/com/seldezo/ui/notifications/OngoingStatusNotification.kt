/*
 * Builds an ongoing Android notification that shows the user's own presence and, while active, a
 * card for one contact with push-to-talk controls. refresh() reads the NotificationEnvironment and
 * recomputes every display field; applyTo() turns those fields into the collapsed and expanded
 * RemoteViews on a NotificationCompat builder. show() registers this object as the
 * AppNotification's listener, and release() unregisters it and frees images. Profile images are
 * reference counted: this object holds exactly one reference through setProfileImage, and
 * getImages hands each caller an extra one.
 */
package com.seldezo.ui.notifications

import android.app.Notification
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import app.contacts.AdhocConversation
import app.contacts.Channel
import app.contacts.ContactItem
import app.contacts.User
import app.history.ConnectionEvent
import app.picture.cache.RefCounted
import app.collections.StringUtils

import com.seldezo.client.core.ContactSelection
import com.seldezo.platform.Strings
import com.seldezo.platform.TimeUtils
import com.seldezo.ui.AvatarBuilder
import com.seldezo.ui.ContactIconBinder
import com.seldezo.ui.DoneCallback
import com.seldezo.ui.IconStyle
import com.seldezo.ui.ImageLoaderFacade
import com.seldezo.ui.RecentsTimer
import com.seldezo.ui.ScreenKind
import com.seldezo.ui.ThemeMode
import com.seldezo.ui.ViewHelper

import java.text.NumberFormat

import net.beltator.R

/**
 * The AppNotification is created in a field initializer from environment.getContext(), so the
 * environment must already return a usable Context when the constructor runs.
 */
class OngoingStatusNotification(private var environment: NotificationEnvironment, id: Int, channelId: String) : DoneCallback, NotificationListener {
    /**
     * Set only when refresh finds a contact; applyTo builds the expanded view only while this is
     * non-null.
     */
    private var target: ContactSelection? = null
    /**
     * Enables the push-to-talk button and selects the enabled or disabled idle and playing
     * backgrounds.
     */
    private var canTalk: Boolean = false
    private var title: String? = null
    private var description: String? = null
    private var statusIconName: String? = null
    private var statusIconStyle: IconStyle? = null
    private var statusDetails: String? = null
    /**
     * Copied from isConnecting(); when true, bindStatusViews shows the clickable status button
     * instead of the wheels.
     */
    private var showProgress: Boolean = false
    /**
     * True only during sign-in or sign-out; keeps the status wheels visible while showProgress is
     * false.
     */
    private var busy: Boolean = false
    /**
     * Created lazily by refresh with this object as its listener, and dropped whenever a refresh
     * ends without a target.
     */
    private var statusPresenter: RecentsTimer? = null
    /**
     * Created by show() at the notification_profile_size dimension; its size also feeds the image
     * scale in refresh.
     */
    private var avatarLoader: AvatarBuilder? = null
    /**
     * release() casts every value to Bitmap before recycling, so only Bitmaps may be stored here.
     */
    private val bitmapCache: HashMap<Any, Any> = HashMap()
    /**
     * Holds one retained reference, changed only through setProfileImage.
     */
    private var profileImage: RefCounted? = null
    private var receiving: Boolean = false
    private var sending: Boolean = false
    private var contactName: String? = null
    private var avatarKey: String? = null
    private var avatarColor: IconStyle? = null
    private var connecting: Boolean = false
    private var contactText: String? = null
    /**
     * Zero means applyTo hides the contact icon view.
     */
    private var contactIconRes: Int = 0
    private val builder: AppNotification = AppNotification.create(this.environment.getContext(), id, channelId)
    @JvmField
    protected var active: Boolean = false
    /**
     * Chooses between the profile picture layout and the plain status icon layout in the expanded
     * view.
     */
    private var showProfilePicture: Boolean = false

    /**
     * Static accessors that reach the private target and setProfileImage from outside the
     * instance.
     */
    companion object {
        @JvmStatic
        fun getTarget(notification: OngoingStatusNotification): ContactSelection? {
            return notification.target
        }

        @JvmStatic
        fun applyProfileImage(notification: OngoingStatusNotification, image: RefCounted?) {
            notification.setProfileImage(image)
        }
    }

    /**
     * Makes the notification persistent: it is ongoing, is not cancelled on tap, and carries no
     * badge number.
     */
    init {
        this.builder.setOngoing(true)
        this.builder.setAutoCancel(false)
        this.builder.setContentIntent(this.environment.getContentIntent())
        this.builder.number = 0
    }

    /**
     * Retains before returning, so the caller owns one reference and must release it; returns null
     * when no image is held.
     */
    override fun getImages(): List<RefCounted>? {
        val image = this.profileImage
        if (image != null) {
            image.retain()
            return listOf(image)
        }
        return null
    }

    fun isShowing(): Boolean {
        return this.builder.isShowing()
    }

    fun getId(): Int {
        return this.builder.getId()
    }

    fun getNotification(): Notification {
        return this.builder.getNotification()
    }

    /**
     * Hides the notification and detaches the listener before freeing the timer, the avatar loader
     * and the held image. Failures while recycling cached bitmaps are swallowed, so teardown
     * continues past a bad entry.
     */
    fun release() {
        this.builder.hide()
        this.builder.setListener(null)
        this.statusPresenter?.clear()
        this.statusPresenter = null
        this.avatarLoader?.release()
        this.avatarLoader = null
        this.setProfileImage(null)
        for (entry in this.bitmapCache.entries) {
            val value = entry.value as Bitmap
            if (!value.isRecycled) {
                try {
                    value.recycle()
                } catch (th: Throwable) {
                }
            }
        }
        this.bitmapCache.clear()
    }

    /**
     * Rebuilds all display state from scratch; callers then rely on applyTo to render it.
     */
    override fun refresh() {
        val localizer = environment.getLocalizer()
        val status = environment.getStatus()
        var text: String? = null
        // Every status field is reset first, so a value from an earlier refresh never survives a
        // branch that does not set it.
        title = null
        statusDetails = null
        description = null
        statusIconName = null
        statusIconStyle = null
        busy = false
        var colorRes = R.color.status_offline_light
        var smallIcon = R.drawable.wheels
        // Sign-in takes precedence over sign-out, and both skip the description and the status
        // icon, leaving the offline colour and the wheels small icon.
        if (environment.isSigningIn()) {
            busy = true
            statusDetails = localizer?.formatName("signing_in")
        } else if (environment.isSigningOut()) {
            busy = true
            statusDetails = localizer?.formatName("signing_out")
        } else {
            // Only the first non-zero count, checked in this order, becomes the description. For
            // example, with 0 pending messages and 3 contact requests, the text comes from
            // "x_contact_requests" with %count% replaced by the locale-formatted "3". Without a
            // localizer the description stays null.
            val pendingMessages = environment.getPendingMessageCount()
            if (pendingMessages > 0) {
                description = if (localizer != null)
                    StringUtils.replace(localizer.formatName("x_messages_pending"), "%count%", NumberFormat.getInstance().format(pendingMessages.toLong()))
                else null
            } else {
                val contactRequests = environment.getContactRequestCount()
                if (contactRequests > 0) {
                    description = if (localizer != null)
                        StringUtils.replace(localizer.formatName("x_contact_requests"), "%count%", NumberFormat.getInstance().format(contactRequests.toLong()))
                    else null
                } else {
                    val channelInvites = environment.getChannelInviteCount()
                    if (channelInvites > 0) {
                        description = if (localizer != null)
                            StringUtils.replace(localizer.formatName("x_channel_invites"), "%count%", NumberFormat.getInstance().format(channelInvites.toLong()))
                        else null
                    } else {
                        val addressBookContacts = environment.getAddressBookCount()
                        if (addressBookContacts > 0) {
                            description = if (localizer != null)
                                StringUtils.replace(localizer.formatName("x_address_book_contacts"), "%count%", NumberFormat.getInstance().format(addressBookContacts.toLong()))
                            else null
                        }
                    }
                }
            }
            // A set description switches the status icon to its flagged variant
            when (status) {
                // Status values 3 and 4 take the busy icon set, 2 and 5 the solo or online set
                // depending on isSolo(), and every other value the offline set; the offline small
                // icon has no flagged variant.
                3, 4 -> {
                    smallIcon = if (description != null) R.drawable.ic_busy_flag_v21 else R.drawable.ic_busy_v21
                    statusIconName = "ic_status_user_busy"
                    statusIconStyle = ThemeMode.applyTheme(IconStyle.ORANGE, ThemeMode.LIGHT)
                    colorRes = R.color.status_busy_light
                }
                2, 5 -> {
                    if (environment.isSolo()) {
                        smallIcon = if (description != null) R.drawable.ic_solo_flag_v21 else R.drawable.ic_solo_v21
                        statusIconName = "ic_status_user_solo"
                        statusIconStyle = ThemeMode.applyTheme(IconStyle.BLUE, ThemeMode.LIGHT)
                        colorRes = R.color.status_solo_light
                    } else {
                        smallIcon = if (description != null) R.drawable.ic_online_flag_v21 else R.drawable.ic_online_v21
                        statusIconName = "ic_status_user_online"
                        statusIconStyle = ThemeMode.applyTheme(IconStyle.GREEN, ThemeMode.LIGHT)
                        colorRes = R.color.status_available_light
                    }
                }
                else -> {
                    statusIconName = "ic_status_user_offline"
                    statusIconStyle = ThemeMode.applyTheme(IconStyle.GREY, ThemeMode.LIGHT)
                    colorRes = R.color.status_offline_light
                    smallIcon = R.drawable.ic_offline_v21
                }
            }
            // Only status 2 in solo mode uses "details_solo"; status 5 in solo mode still goes
            // through formatMessage.
            if (localizer != null) {
                statusDetails = if (status == 2 && environment.isSolo()) localizer.formatName("details_solo")
                else localizer.formatMessage(0, status, true, true, true, false, false)
            }
        }
        // These run after every branch, including sign-in and sign-out, so the progress flag and
        // title are always current.
        showProgress = environment.isConnecting()
        title = environment.getDisplayName()
        // Falls back to the default name when no display name is set; the title may still end up
        // null, which bindStatusViews renders as an empty string.
        if (title == null) {
            title = environment.getDefaultName()
        }
        // The accent colour follows the status branch above and stays offline grey during sign-in
        // and sign-out.
        this.builder.setColor(environment.getContext().resources.getColor(colorRes))
        this.builder.smallIcon = smallIcon
        // Contact fields are cleared here, but contactIconRes and contactText are not. Those two
        // are reassigned whenever target is set, and applyTo reads them only in that case.
        receiving = false
        sending = false
        connecting = false
        contactName = null
        avatarKey = null
        canTalk = false
        target = null
        if (active) {
            val session = environment.getSession()
            val sendingMessage = session?.getSendingMessage()
            val activeMessage = session?.getActiveMessage()
            val recipient = sendingMessage?.getRecipient()
            // The recipient of an outgoing message wins over the default target; for example,
            // while talking to one contact, the card shows that contact even if another is the
            // default.
            val state = if (recipient != null) ContactSelection(recipient, null, null) else environment.getDefaultTarget()
            // A selection without a channel leaves target null, so the presenter is cleared at the
            // end and no expanded view is built.
            val contact = state?.getChannel()
            if (contact != null) {
                target = state
                val hasProfileImage = environment.hasProfileImage()
                showProfilePicture = hasProfileImage
                // Drops any previously held image so a stale picture cannot reappear.
                if (!hasProfileImage) {
                    setProfileImage(null)
                } else {
                    val loader = avatarLoader
                    val image: RefCounted?
                    if (loader != null) {
                        // The scale is loader size × status size / profile size. For example, a
                        // loader at 96 px with a 24 px status and 48 px profile gives 48. If
                        // either dimension is below 1 px, the scale stays 0.
                        var scale = 0.0f
                        if (hasProfileImage) {
                            val profileSize = ViewHelper.getDimensionPixelSize(R.dimen.notification_profile_size).toFloat()
                            val statusSize = ViewHelper.getDimension(R.dimen.notification_status_size)
                            val minSize = 1f
                            if (!(profileSize < minSize) && !(statusSize < minSize)) {
                                scale = loader.getSize() * statusSize / profileSize
                            }
                        }
                        image = loader.getImage(contact, true, true, scale, 0.0f)
                    } else {
                        image = null
                    }
                    // setProfileImage takes its own retain, so the reference returned by getImage
                    // is released straight after.
                    setProfileImage(image)
                    image?.release()
                }
                contactName = ContactIconBinder.getDisplayName(contact)
                canTalk = environment.canTalkTo(contact)
                // The status icon's label and colour are kept for applyTo, which loads the status
                // bitmap from them.
                val statusIcon = ContactIconBinder.getStatusIcon(contact, contact.getEffectiveStatus(), ThemeMode.LIGHT)
                avatarKey = statusIcon.getLabel()
                avatarColor = statusIcon.getColor()
                val recent = environment.getRecentMessages()?.getEntry(contact)
                // The session is read again here for the card text, while the sending and
                // receiving flags below use the snapshot taken at the start of this block.
                val currentSession = environment.getSession()
                val currentSending = currentSession?.getSendingMessage()
                val currentActive = currentSession?.getActiveMessage()
                val contactLocalizer = environment.getLocalizer()
                var contactIcon: Int
                // Live traffic comes first. An outgoing message to this contact gives the outgoing
                // icon with "connecting" or "sending" text; only when nothing is being sent does
                // an incoming message from this contact give the incoming icon. When the outgoing
                // message goes to someone else, incoming traffic is not checked.
                if (currentSending != null) {
                    if (currentSending.getRecipient().sameIdentity(contact)) {
                        if (currentSending.shouldWait()) {
                            if (contactLocalizer != null) {
                                text = contactLocalizer.formatName("status_channel_connecting")
                            }
                        } else if (contactLocalizer != null) {
                            text = contactLocalizer.formatName("msg_status_sending")
                        }
                        contactIcon = R.drawable.ic_message_outgoing_notif
                    } else {
                        contactIcon = 0
                    }
                } else if (currentActive != null && currentActive.getUser().sameIdentity(contact)) {
                    if (contactLocalizer != null) {
                        text = contactLocalizer.formatName("history_receiving")
                    }
                    contactIcon = R.drawable.ic_message_incoming_notif
                } else {
                    contactIcon = 0
                }
                // Live traffic is used only with both an icon and non-empty text. Otherwise, for
                // example without a localizer, contactIcon keeps its value into the branch below,
                // where it can survive unless a recents rule overrides it.
                if (contactIcon != 0 && !Strings.isEmpty(text)) {
                    contactIconRes = contactIcon
                    contactText = text
                } else {
                    if (recent != null) {
                        val incoming = recent.isIncoming()
                        val itemType = recent.getItemType()
                        val visible = recent.isVisible()
                        val itemStatus = recent.getStatus()
                        // Icon rules are skipped for an outgoing type-0 entry whose name matches
                        // the user's display name, ignoring case; such an entry falls through to
                        // the plain outgoing icon.
                        if (incoming || recent.getType() != 0 || !ContactItem.equalsIgnoreCase(recent.getName(), environment.getDisplayName())) {
                            // For item type 8, a status of 1 or a recipient total of Int.MAX_VALUE
                            // gives the error icon, except for incoming items with transmit 1.
                            // Outgoing items otherwise show uploading (transmit not 1), sent
                            // (status 2) or uploaded (status not 3 or 4). Incoming items with
                            // transmit not 1 show downloading.
                            if (itemType == 8) {
                                if (visible && itemStatus != 5) {
                                    val transmit = recent.getTransmit()
                                    if (itemStatus == 1 || recent.getRecipientTotal() == Int.MAX_VALUE) {
                                        if (!incoming || transmit != 1) {
                                            contactIcon = R.drawable.ic_error_notif
                                        }
                                    } else if (!incoming) {
                                        if (transmit != 1) {
                                            contactIcon = R.drawable.ic_message_uploading_notif
                                        } else if (itemStatus == 2) {
                                            contactIcon = R.drawable.ic_message_sent_notif
                                        } else if (itemStatus != 3 && itemStatus != 4) {
                                            contactIcon = R.drawable.ic_message_uploaded_notif
                                        }
                                    } else if (transmit != 1) {
                                        contactIcon = R.drawable.ic_message_downloading_notif
                                    }
                                }
                            } else if (itemType == 2 || itemType == 512 || itemType == 4096) {
                                if (visible && itemStatus != 5) {
                                    if (itemStatus != 1 && recent.getRecipientTotal() != Int.MAX_VALUE) {
                                        if (!incoming) {
                                            if (itemStatus == 0) {
                                                contactIcon = R.drawable.ic_message_uploading_notif
                                            } else if (itemStatus == 2) {
                                                contactIcon = R.drawable.ic_message_sent_notif
                                            }
                                        }
                                    } else if (!incoming) {
                                        contactIcon = R.drawable.ic_error_notif
                                    }
                                }
                            } else if (itemType == 1 && visible && itemStatus != 5) {
                                if (!incoming) {
                                    if (itemStatus != 1 && recent.getRecipientTotal() != Int.MAX_VALUE) {
                                        if (itemStatus == 6) {
                                            contactIcon = R.drawable.ic_message_uploading_notif
                                        } else if (itemStatus == 2) {
                                            contactIcon = R.drawable.ic_message_sent_notif
                                        }
                                    } else {
                                        contactIcon = R.drawable.ic_error_notif
                                    }
                                } else if (itemStatus == 6) {
                                    contactIcon = R.drawable.ic_message_downloading_notif
                                }
                            }
                        }
                        // Any entry left without an icon shows the plain incoming or outgoing
                        // arrow by direction.
                        if (contactIcon == 0) {
                            contactIcon = if (incoming) R.drawable.ic_message_incoming_notif else R.drawable.ic_message_outgoing_notif
                        }
                        // Types 2 and 512 use the item text with a localized default when it is
                        // empty, and type 4096 uses its text even if empty. Type 8192 shows an
                        // emergency message, and every other type shows the formatted item time.
                        if (itemType == 2) {
                            text = recent.getText()
                            if (Strings.isEmpty(text)) {
                                text = contactLocalizer?.formatName("default_call_alert_text")
                            }
                        } else if (itemType == 512) {
                            text = recent.getText()
                            if (Strings.isEmpty(text)) {
                                text = contactLocalizer?.formatName("send_location_default")
                            }
                        } else if (itemType == 4096) {
                            text = recent.getText()
                        } else if (itemType != 8192) {
                            text = ViewHelper.formatTime(recent.getTime(), TimeUtils.getDeviceTimeBase())
                        } else if (recent.isIncoming()) {
                            val key = if (recent.isEmergencyStart()) "notification_emergency_initiated"
                            else if (recent.getEmergencyEnd() == ConnectionEvent.DISCONNECT) "notification_emergency_user_disconnected"
                            else "notification_emergency_ended"
                            val format = contactLocalizer?.formatName(key)
                            text = if (format != null) {
                                format.replace("%user%", recent.getAuthor()?.getDisplayName() ?: "")
                            } else {
                                null
                            }
                        } else {
                            val key = if (recent.isEmergencyStart()) "notification_emergency_initiated_by_you"
                            else if (recent.getEmergencyEnd() == ConnectionEvent.DISCONNECT) "notification_emergency_you_disconnected"
                            else "notification_emergency_ended_by_you"
                            text = contactLocalizer?.formatName(key)
                        }
                    } else {
                        // Without a recent entry, users show their status text. Adhoc
                        // conversations show the invite direction and invite time. A channel with
                        // status 2 shows its online count, plus "/subscribers" for types 3 and 4;
                        // for example, 5 online and 12 subscribers gives "5/12". Other contact
                        // kinds keep the text from the live-traffic check.
                        val isUser = contact is User
                        if (isUser || contact is Channel) {
                            val contactStatus = contact.getEffectiveStatus()
                            if (isUser) {
                                text = ContactIconBinder.getStatusText(contact, true, false, false, contactStatus, ScreenKind.CONTACT_LIST)
                            } else {
                                val channel = contact as Channel
                                if (channel is AdhocConversation) {
                                    contactIcon = if (!ContactItem.equalsIgnoreCase(channel.getInvitedBy(), environment.getDisplayName()))
                                        R.drawable.ic_message_incoming_notif
                                    else R.drawable.ic_message_outgoing_notif
                                    text = ViewHelper.formatTime(channel.getInvitedOn(), TimeUtils.getDeviceTimeBase())
                                } else if (contactStatus == 2) {
                                    val type = contact.getType()
                                    text = NumberFormat.getInstance().format(channel.getOnlineCount().toLong())
                                    if ((type == 3 || type == 4) && channel.getSubscribers() > 0) {
                                        text = "$text/" + NumberFormat.getInstance().format(channel.getSubscribers().toLong())
                                    }
                                } else if (channel.isPinned()) {
                                    text = contactLocalizer?.formatName("status_invalid_password")
                                } else if (channel.getPendingCount() != 0) {
                                    text = contactLocalizer?.formatName("status_verified_phone_required")
                                } else {
                                    text = contactLocalizer?.formatMessage(contact.getType(), contactStatus, true, true, true, false, false)
                                }
                            }
                        }
                    }
                    contactIconRes = contactIcon
                    contactText = text
                }
                // Sending takes precedence over receiving, matching the live-traffic order above;
                // connecting is set only while the outgoing message to this contact must wait.
                if (sendingMessage != null) {
                    if (sendingMessage.getRecipient().sameIdentity(contact)) {
                        sending = true
                        connecting = sendingMessage.shouldWait()
                    }
                } else if (activeMessage != null && activeMessage.getUser().sameIdentity(contact)) {
                    receiving = true
                }
                // The presenter is fed the recent entry when one exists, otherwise the contact
                // itself.
                val latestRecent = environment.getRecentMessages()?.getEntry(contact)
                if (statusPresenter == null) {
                    val timer = RecentsTimer(false)
                    timer.setListener(this)
                    statusPresenter = timer
                }
                statusPresenter?.setRecents(latestRecent ?: contact)
            }
        }
        // Without a target, the timer is cleared and discarded, and the next refresh that finds a
        // contact builds a new one.
        if (target == null) {
            statusPresenter?.clear()
            statusPresenter = null
        }
    }

    fun hide() {
        this.builder.refresh()
    }

    /**
     * The loader is rebuilt only when its size differs from the current profile dimension. The
     * first call always builds one, because a missing loader counts as size 0, unless the
     * dimension itself is 0. The listener is set before the notification is shown.
     */
    fun show() {
        val dimensionPixelSize = ViewHelper.getDimensionPixelSize(R.dimen.notification_profile_size)
        val loader = this.avatarLoader
        if ((loader?.getSize() ?: 0) != dimensionPixelSize) {
            loader?.release()
            val avatarBuilder = AvatarBuilder()
            this.avatarLoader = avatarBuilder
            avatarBuilder.setCallback(ContactImageListener(this), dimensionPixelSize)
        }
        this.builder.setListener(this)
        this.builder.show()
    }

    /**
     * The collapsed view is always bound. The expanded view exists only with a target; otherwise
     * null is passed as the big content view.
     */
    override fun applyTo(builder: NotificationCompat.Builder) {
        builder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
        val remoteViews = RemoteViews(this.environment.getContext().packageName, R.layout.notification_view)
        bindStatusViews(remoteViews)
        builder.setCustomContentView(remoteViews)
        var expandedViews: RemoteViews? = null
        if (this.target != null) {
            val expanded = RemoteViews(this.environment.getContext().packageName, R.layout.notification_view_expanded)
            bindStatusViews(expanded)
            // The picture is set only when the held image's drawable is a BitmapDrawable, but the
            // status view is hidden either way.
            if (this.showProfilePicture) {
                var bitmap: Bitmap? = null
                val drawable = this.profileImage?.getDisposer()?.drawable
                if (drawable is BitmapDrawable) {
                    bitmap = drawable.bitmap
                }
                if (bitmap != null) {
                    expanded.setImageViewBitmap(R.id.profilePicture, bitmap)
                }
                // The status icon is removed when the profile picture is shown;
                // the else branch removes the profile group instead.
                expanded.setViewVisibility(R.id.contactStatus, View.GONE)
            } else {
                // Without a profile picture, the status icon fills the contactStatus slot at
                // notification_status_size.
                val statusBitmap = ImageLoaderFacade.loadBitmap(this.avatarKey, this.avatarColor, ViewHelper.getDimensionPixelSize(R.dimen.notification_status_size))
                if (statusBitmap != null) {
                    expanded.setImageViewBitmap(R.id.contactStatus, statusBitmap)
                }
                expanded.setViewVisibility(R.id.profileGroup, View.GONE)
            }
            // With a profile picture, the status icon becomes a small badge at the contact-list
            // status icon size.
            if (this.showProfilePicture) {
                val statusBitmap = ImageLoaderFacade.loadBitmap(this.avatarKey, this.avatarColor, ContactIconBinder.getStatusIconSize())
                if (statusBitmap != null) {
                    expanded.setImageViewBitmap(R.id.profileStatus, statusBitmap)
                }
            } else {
                expanded.setViewVisibility(R.id.profileStatus, View.GONE)
            }
            expanded.setTextViewText(R.id.contactName, this.contactName ?: "")
            val iconRes = this.contactIconRes
            if (iconRes != 0) {
                expanded.setImageViewResource(R.id.contactIcon, iconRes)
            } else {
                expanded.setViewVisibility(R.id.contactIcon, View.GONE)
            }
            val charSequence = this.contactText
            if (charSequence != null) {
                expanded.setTextViewText(R.id.contactText, charSequence)
            } else {
                expanded.setViewVisibility(R.id.contactText, View.GONE)
            }
            // Button states: sending while connecting shows the spinner instead of the button;
            // sending shows the pressed recording background; receiving shows playing; otherwise
            // it is idle. canTalk picks the disabled variants, except while sending.
            var showConnecting = false
            val buttonBackground: Int
            if (this.sending) {
                if (this.connecting) {
                    buttonBackground = 0
                    showConnecting = true
                } else {
                    buttonBackground = R.drawable.notification_ptt_button_recording_pressed
                }
            } else {
                buttonBackground = if (this.receiving) {
                    if (this.canTalk) R.drawable.notification_ptt_button_playing else R.drawable.notification_ptt_button_playing_disabled
                } else {
                    if (this.canTalk) R.drawable.notification_ptt_button_idle else R.drawable.notification_ptt_button_idle_disabled
                }
            }
            // An active channel with voice messages hides the whole push-to-talk frame. Connecting
            // hides only the button. Otherwise the spinner is hidden and the button gets its
            // background, enabled state and intent.
            val activeChannel = this.target?.getActiveChannel()
            if (activeChannel != null && activeChannel.hasVoiceMessages()) {
                expanded.setViewVisibility(R.id.pttFrame, View.GONE)
            } else if (showConnecting) {
                expanded.setViewVisibility(R.id.pttButton, View.GONE)
            } else {
                expanded.setViewVisibility(R.id.pttConnecting, View.GONE)
                expanded.setInt(R.id.pttButton, "setBackgroundResource", buttonBackground)
                expanded.setBoolean(R.id.pttButton, "setEnabled", this.canTalk)
                expanded.setOnClickPendingIntent(R.id.pttButton, this.environment.getPttIntent(this.target))
            }
            expanded.setImageViewResource(R.id.pttImage, R.drawable.ic_microphone_notif)
            // The open-talk button is bound in every expanded case, including when the
            // push-to-talk frame is hidden.
            expanded.setOnClickPendingIntent(R.id.openTalkScreenButton, this.environment.getOpenTalkIntent(this.target))
            expandedViews = expanded
        }
        builder.setCustomBigContentView(expandedViews)
    }

    fun setActive(active: Boolean) {
        this.active = active
    }

    /**
     * This object is passed as the RecentsTimer's listener in refresh, so timer callbacks
     * re-render the notification through the builder.
     */
    override fun onDone() {
        this.builder.refresh()
    }

    /**
     * Releases the old image before retaining the new one, so this object always holds at most one
     * reference; null simply releases.
     */
    private fun setProfileImage(refCounted: RefCounted?) {
        this.profileImage?.release()
        refCounted?.retain()
        this.profileImage = refCounted
    }

    /**
     * Shared by the collapsed and expanded layouts. With showProgress, the status button shows the
     * status icon and arrow and the wheels are hidden. Without it, the button is invisible, and
     * the wheels stay only while busy. The description line falls back to statusDetails.
     */
    private fun bindStatusViews(remoteViews: RemoteViews) {
        if (this.showProgress) {
            remoteViews.setViewVisibility(R.id.statusWheels, View.GONE)
            remoteViews.setOnClickPendingIntent(R.id.statusButton, this.environment.getStatusIntent())
            remoteViews.setImageViewBitmap(R.id.statusImage, ImageLoaderFacade.loadBitmap(this.statusIconName, this.statusIconStyle, ViewHelper.getDimensionPixelSize(R.dimen.notification_progress_size)))
            remoteViews.setImageViewResource(R.id.statusArrow, R.drawable.ic_contact_status_notif)
        } else {
            // The status button keeps its layout space while hidden.
            remoteViews.setViewVisibility(R.id.statusButton, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.statusArrow, View.GONE)
            remoteViews.setViewVisibility(R.id.statusImage, View.GONE)
            if (!this.busy) {
                remoteViews.setViewVisibility(R.id.statusWheels, View.GONE)
            }
        }
        remoteViews.setTextViewText(R.id.notificationTitle, this.title ?: "")
        remoteViews.setTextViewText(R.id.notificationDescription, this.description ?: this.statusDetails)
    }
}
