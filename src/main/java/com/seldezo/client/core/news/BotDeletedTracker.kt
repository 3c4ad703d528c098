/*
 * Sends a "bot_deleted" analytics event when a history update arrives for a contact whose key
 * equals the news bot contact's key. Updates for any other contact send nothing.
 */
package com.seldezo.client.core.news

import app.chatitems.HistoryListener
import app.contacts.ContactItem
import app.contacts.NewsBotContact
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.wrappers.WrappedMessage

class BotDeletedTracker(private val analytics: Analytics) : HistoryListener {

	override fun onUpdate(contact: ContactItem?) {
		if (contact?.getKey() == NewsBotContact.instance.getKey()) {
			analytics.send(WrappedMessage(BasicAnalyticsEvent("bot_deleted")))
		}
	}
}
