/*
 * Builds and runs the context menu for one history item. getItemCount rebuilds the items list of
 * menu ids from the item's type, the panel's contact, the client's state and the excluded actions.
 * onItemBind and onItemClick then read that list by position, so their indices refer to the list
 * as getItemCount last rebuilt it. onItemBind fills each row's name, icon and optional info text,
 * and for the rate entry it adds two thumb buttons backed by ClickHandler. onEvent calls
 * refreshItems for a set of event types, and onDismissed reports the closing to the host.
 */
package com.seldezo.ui

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.contacts.Channel
import app.history.ChatMessage
import app.history.HistoryItem
import app.history.VoiceHistoryItem
import app.history.ReceivedItem
import app.history.RecordingItem
import app.history.RemoteItem
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.events.ContactList
import com.seldezo.client.core.events.Event
import com.seldezo.client.core.events.RecipientsEvent
import com.seldezo.client.core.messages.MessageAction
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.Strings
import net.beltator.R

// Context menu of a history message
class MessageMenuAdapter(
    val host: HistoryPanel,
    private val items: ArrayList<Int>,
    private val client: ClientSession,
    val source: HistoryItem,
    private val excludedActions: List<MessageAction>,
    private val strings: MessageFormatter,
    ar: Boolean,
    hideActions: Boolean
) : MenuDialog(ar, hideActions) {

    /**
     * Only the rate and share entries can be disabled, and each follows the client's
     * isLoginPending. Any other id, or an index outside the list, counts as enabled.
     */
    override fun isItemEnabled(index: Int): Boolean {
        if (index >= 0 && index < items.size) {
            val id = items[index]
            if (id == R.id.menu_rate_message) return SeldezoBase.get().client.isLoginPending()
            if (id == R.id.menu_share_message) return SeldezoBase.get().client.isLoginPending()
        }
        return true
    }

    /**
     * Binds one row in two stages: the when block picks the text, icon and button settings for the
     * menu id, and the block after it applies them, hiding each part whose icon id or info text
     * was left null or empty.
     */
    override fun onItemBind(view: View, index: Int) {
        val img = view.findViewById(R.id.info_icon) as ImageView
        val txt = view.findViewById(R.id.name_text) as TextView
        val inf = view.findViewById(R.id.info_text) as TextView
        val leftSeparator = view.findViewById<View>(R.id.separator1)
        val rightSeparator = view.findViewById<View>(R.id.separator2)
        val leftButton = view.findViewById(R.id.button1) as ImageButton
        val rightButton = view.findViewById(R.id.button2) as ImageButton
        val enabled = isItemEnabled(index)

        // These defaults leave every optional part hidden and disabled, so ids that set only a
        // name and an icon show just those.
        var iconId: String? = null
        var leftIconId: String? = null
        var rightIconId: String? = null
        var infoText: CharSequence? = null
        var leftIconStyle = IconStyle.DEFAULT
        var rightIconStyle = IconStyle.DEFAULT
        var enableRate = false
        var enableLeft = false
        var enableRight = false
        var leftHandler: ClickHandler? = null
        var rightHandler: ClickHandler? = null
        // Stays null for an index outside the list or an unknown id, which leaves the row's name
        // blank.
        val nameText: String?

        if (index < 0 || index >= items.size) nameText = null
        else {
            when (items[index]) {
                R.id.menu_rate_message -> {
                    nameText = strings.formatName("menu_rate_message")
                    iconId = "ic_rate_message"
                    enableRate = client.isLoginPending()
                    val channel = host.getContact()
                    if (channel != null) {
                        // The thumb buttons appear only when the contact is a Channel that
                        // supports voice. Otherwise the rate row shows only its name and icon.
                        val c = channel as? Channel
                        if (c != null && c.supportsVoice()) {
                            val enableRatings = client.isLoginPending()
                            var retryCount = 0
                            // The retry count and the rate text are read only while ratings are
                            // on. Otherwise retryCount stays 0 and infoText stays null.
                            if (enableRatings) {
                                retryCount = c.getRetryCount()
                                infoText = TalkActionsMenu.getRateText(channel)
                            }
                            val flagCount = source.getFlagCount()
                            // Both thumbs use the same rule: ratings must be on, and either the
                            // item has a nonzero flag count or the channel has retries left. For
                            // example, flagCount 0 with retryCount 2 enables both, and flagCount 0
                            // with retryCount 0 disables both.
                            enableLeft = enableRatings && (flagCount != 0 || retryCount > 0)
                            enableRight = enableRatings && (flagCount != 0 || retryCount > 0)
                            // The sign of flagCount picks the coloured thumb. A count of 1 or more
                            // makes the up thumb green, -1 or less makes the down thumb red, and 0
                            // leaves both in the default style.
                            leftIconStyle = if (flagCount < 1) IconStyle.DEFAULT else IconStyle.GREEN
                            rightIconStyle = if (flagCount > -1) IconStyle.DEFAULT else IconStyle.RED
                            // Each enabled thumb gets its own ClickHandler built with code 18 or
                            // 19 and this adapter. A disabled thumb gets a null handler.
                            leftHandler = if (!enableLeft) null else ClickHandler(18, this)
                            rightHandler = if (!enableRight) null else ClickHandler(19, this)
                            leftIconId = "ic_thumb_up"
                            rightIconId = "ic_thumb_down"
                        }
                    }
                }
                R.id.menu_share_message -> {
                    nameText = strings.formatName("menu_share_message")
                    iconId = "ic_share"
                }
                R.id.menu_copy_message -> {
                    nameText = strings.formatName("menu_copy_message")
                    iconId = "ic_copy"
                }
                R.id.menu_copy_location -> {
                    nameText = strings.formatName("menu_copy_location")
                    iconId = "ic_copy"
                }
                R.id.menu_open_location -> {
                    nameText = strings.formatName("menu_open_location")
                    iconId = "ic_location"
                }
                R.id.menu_copy_text_message -> {
                    nameText = strings.formatName("menu_copy_text_message")
                    iconId = "ic_copy"
                }
                R.id.menu_delete_message -> {
                    nameText = strings.formatName("menu_delete_message")
                    iconId = "ic_delete"
                }
                R.id.menu_delete_all_messages -> {
                    nameText = strings.formatName("menu_delete_all_messages")
                    iconId = "ic_delete_all"
                }
                else -> nameText = null
            }
        }

        txt.text = nameText
        inf.text = infoText
        // The info line shows only when infoText is non-empty, so it collapses for every entry
        // except a rate row with ratings on.
        val emptyInfo = Strings.isEmpty(infoText)
        inf.visibility = if (emptyInfo) View.GONE else View.VISIBLE
        img.visibility = if (iconId == null) View.GONE else View.VISIBLE
        ImageLoader.helper.applyViewText(img, iconId)
        img.isEnabled = enabled || enableRate
        // Each thumb button and its separator share one visibility, which depends only on whether
        // an icon id was set.
        leftButton.visibility = if (leftIconId == null) View.GONE else View.VISIBLE
        leftSeparator.visibility = if (leftIconId == null) View.GONE else View.VISIBLE
        leftButton.isEnabled = enableLeft
        ImageLoader.helper.applyViewTextStyled(leftButton, leftIconId, leftIconStyle, 0)
        // Passing a null handler clears any listener left from an earlier bind of this view.
        leftButton.setOnClickListener(leftHandler)
        // The clickable flag is set after the listener because setOnClickListener makes a view
        // clickable, which would leave a disabled thumb clickable.
        leftButton.isClickable = enableLeft
        rightButton.visibility = if (rightIconId == null) View.GONE else View.VISIBLE
        rightSeparator.visibility = if (rightIconId == null) View.GONE else View.VISIBLE
        rightButton.isEnabled = enableRight
        ImageLoader.helper.applyViewTextStyled(rightButton, rightIconId, rightIconStyle, 0)
        rightButton.setOnClickListener(rightHandler)
        rightButton.isClickable = enableRight
        view.isEnabled = enabled
    }

    /**
     * Hands the host this menu's dialog as the menu closes.
     */
    override fun onDismissed() {
        host.onMenuClosed(dialog)
    }

    /**
     * Clears and refills items on every call, so the order of additions sets the menu order: rate
     * and share first, then the copy or location entries for the item's type, then the two delete
     * entries.
     */
    override fun getItemCount(): Int {
        items.clear()
        val channel = host.getContact()
        if (channel != null) {
            // Rate and share are offered only when isOfflineAllowed is false. The copy, location
            // and delete entries below do not depend on it.
            if (!client.isOfflineAllowed()) {
                when (source) {
                    is VoiceHistoryItem -> {
                        // Rating needs a synced item and a contact that is online and supports
                        // voice. The same test repeats for ChatMessage and ReceivedItem.
                        if (source.isSynced() && channel.isOnlineStatus() && channel.supportsVoice()) {
                            items.add(R.id.menu_rate_message)
                        }
                        // Share needs a ready voice item and SHARE not being excluded.
                        if (source.isReady() && !excludedActions.contains(MessageAction.SHARE)) {
                            items.add(R.id.menu_share_message)
                        }
                    }
                    is ChatMessage -> {
                        if (source.isSynced() && channel.isOnlineStatus() && channel.supportsVoice()) {
                            items.add(R.id.menu_rate_message)
                        }
                    }
                    is ReceivedItem -> {
                        if (source.isSynced() && channel.isOnlineStatus() && channel.supportsVoice()) {
                            items.add(R.id.menu_rate_message)
                        }
                    }
                }
            }
            // This when is checked separately from the one above, so a ReceivedItem can get both
            // the rate entry and the copy-text entry.
            when (source) {
                is RecordingItem -> {
                    if (!Strings.isEmpty(source.getDisplayName()) && !excludedActions.contains(MessageAction.COPY)) {
                        items.add(R.id.menu_copy_message)
                    }
                }
                is RemoteItem -> {
                    // Open location is always added for a RemoteItem. Copy location also needs
                    // non-empty text and COPY not being excluded.
                    items.add(R.id.menu_open_location)
                    if (!Strings.isEmpty(source.getText()) && !excludedActions.contains(MessageAction.COPY)) {
                        items.add(R.id.menu_copy_location)
                    }
                }
                is ReceivedItem -> {
                    // A text message keeps its text as its display name (the store's text column).
                    if (!Strings.isEmpty(source.getDisplayName()) && !excludedActions.contains(MessageAction.COPY)) {
                        items.add(R.id.menu_copy_text_message)
                    }
                }
            }
            // The delete entries need the network, its account manager and selectionChanges all to
            // be non-null. A null anywhere adds neither entry.
            val network = AppGlobals.getNetwork()
            if (network != null) {
                val accountManager = network.getAccountManager()
                if (accountManager != null) {
                    val selection = accountManager.selectionChanges
                    if (selection != null) {
                        // This cast throws if the value is null or not a Boolean.
                        val account = selection.value as Boolean
                        // Delete and delete all are added together or not at all, and only when
                        // the value is false.
                        if (!account && !excludedActions.contains(MessageAction.DELETE)) {
                            items.add(R.id.menu_delete_message)
                            items.add(R.id.menu_delete_all_messages)
                        }
                    }
                }
            }
        }
        // With no contact the list stays empty and the menu has no entries.
        return items.size
    }

    /**
     * Dispatches on the id at this position, and all three copy entries share copyMessage. The
     * rate id has no branch, so its row does nothing on click, and its actions go through the
     * thumb buttons.
     */
    override fun onItemClick(view: View, index: Int) {
        if (index < 0 || index >= items.size) return
        when (items[index]) {
            R.id.menu_copy_location -> HistoryPanel.copyMessage(host, source)
            R.id.menu_copy_message -> HistoryPanel.copyMessage(host, source)
            R.id.menu_copy_text_message -> HistoryPanel.copyMessage(host, source)
            R.id.menu_delete_all_messages -> HistoryPanel.deleteAllMessages(host)
            R.id.menu_delete_message -> HistoryPanel.deleteMessage(host, source)
            R.id.menu_open_location -> HistoryPanel.openLocation(host, source)
            R.id.menu_share_message -> HistoryPanel.shareMessage(host, source)
            else -> {}
        }
    }

    /**
     * Event types 0, 1, 21 to 24, 54 and 100 always refresh the items. Types 7, 43 and 103 refresh
     * only when the event concerns this item or its contact.
     */
    override fun onEvent(event: Event) {
        when (event.getType()) {
            0 -> refreshItems()
            1 -> refreshItems()
            7 -> {
                val channel = host.getContact()
                // Type 7 applies only to a synced item whose contact has type 1, and it refreshes
                // only when the ContactList event equals that contact.
                if (source.isSynced() && channel != null && channel.getType() == 1) {
                    val list = (event as ContactList).equals(channel)
                    if (list) refreshItems()
                }
            }
            21 -> refreshItems()
            22 -> refreshItems()
            23 -> refreshItems()
            24 -> refreshItems()
            43 -> {
                // Refreshes only when the recipients event includes this source item.
                val r = (event as RecipientsEvent).includes(source, false, true, true)
                if (r) refreshItems()
            }
            54 -> refreshItems()
            100 -> refreshItems()
            103 -> {
                // A payload that is not a Channel becomes null before it is passed to same. A
                // refresh follows only when same reports a match with the panel's contact.
                val channel = event.getPayload() as? Channel
                val contactChannel = host.getContact()
                if (contactChannel != null && contactChannel.same(channel)) refreshItems()
            }
        }
    }
}
