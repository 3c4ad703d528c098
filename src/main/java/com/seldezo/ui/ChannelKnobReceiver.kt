/*
 * Turns channel-knob broadcasts into switches between "channel" contacts. sortedChannels builds
 * the channel list from the client's contact store on each call, sorted by title. The up and down
 * actions step through that list with wrap-around, starting from the active channel. The set
 * action picks the first channel whose title starts with a two-digit code. switchToContact is the
 * single exit point for all three paths.
 */
package com.seldezo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.contacts.ContactItem

class ChannelKnobReceiver : BroadcastReceiver() {
	companion object {
		/**
		 * Each array lists every intent action that triggers the same behaviour, so new variants
		 * can be added without touching onReceive.
		 */
		private val channelDownActions = arrayOf(
				"com.seldezo.intent.channelDown",
				"android.intent.action.CHANNELDOWN.down",
				"android.intent.action.pttDown.down")

		private val channelUpActions = arrayOf(
				"com.seldezo.intent.channelUp",
				"android.intent.action.CHANNELUP.down",
				"android.intent.action.pttUp.down")

		private val setChannelActions = arrayOf(
				"com.seldezo.intent.setChannel",
				"com.dfl.knob")
	}

	override fun onReceive(context: Context?, intent: Intent?) {
		if (intent == null) {
			return
		}
		val action = intent.getAction()
		if (channelDownActions.contains(action)) {
			val seldezoBase = SeldezoBase.getInstance()
			val client = seldezoBase.getClient()

			val channels = sortedChannels()
			if (!channels.isEmpty()) {
				val statusHolder = client.getStatusHolder()
				// If the active channel is not in the list, indexOf gives -1 and the decrement
				// gives -2, which wraps to the last channel; index 0 also wraps to the last.
				var index = channels.indexOf(statusHolder.getActiveChannel())
				index--
				switchToContact(channels.get(if (index >= 0) index else (channels.size - 1)))
			}

			return
		}

		if (channelUpActions.contains(action)) {
			val seldezoBase = SeldezoBase.getInstance()
			val client = seldezoBase.getClient()

			val channels = sortedChannels()
			if (!channels.isEmpty()) {
				val statusHolder = client.getStatusHolder()
				// An unknown active channel gives -1, so the increment lands on 0, the first
				// channel; stepping past the last channel also wraps to 0.
				var index = channels.indexOf(statusHolder.getActiveChannel())
				index++
				switchToContact(channels.get(if (index < channels.size) index else 0))
			}

			return
		}

		if (setChannelActions.contains(action)) {
			val extras: Bundle? = intent.getExtras()
			if ((extras != null) && (extras.containsKey("frequencyNum") || extras.containsKey("com.seldezo.extra.channel"))) {
				// frequencyNum wins when both extras are present. The value is zero-padded, so 5
				// becomes "05" and matches a title like "05 Ops". 123 stays "123", so it only
				// matches titles starting with those three characters.
				val channelKey = if (extras.containsKey("frequencyNum")) extras.getInt("frequencyNum") else extras.getInt("com.seldezo.extra.channel")
				val code = String.format("%02d", channelKey)
				val contact = sortedChannels().firstOrNull { (it.getTitle() != null) && it.getTitle().startsWith(code) }
				if (contact != null) {
					switchToContact(contact)
				}
			}

			return
		}
	}

	private fun sortedChannels(): List<ContactItem> {
		val seldezoBase = SeldezoBase.getInstance()
		val client = seldezoBase.getClient()

		val contactStore = client.getContactStore()
		if (contactStore == null) {
			return emptyList()
		}

		val contacts = contactStore.getContacts()
		val channels = ArrayList<ContactItem>()
		// The contact list is locked while it is scanned, so entries are read under the same
		// monitor that other users of the list can hold.
		synchronized (contacts) {
			for (i in 0 until contacts.size) {
				// Only contacts whose names start with a two-digit number are channels
				var isPriorityChannel = false
				val contact = contacts.get(i) as ContactItem
				val title: String = contact.getTitle()
				if (title.length >= 2) {
					val start = title.substring(0, 2)
					val code = start.toIntOrNull()
					if (code != null) {
						// Examples: "07 Ops" parses to 7 but starts with "0", so it counts; "42
						// Base" counts; "-5 X" parses to -5 and is excluded; "5A" fails to parse.
						isPriorityChannel = (code >= 10) || start.startsWith("0")
					}
				}
				if (isPriorityChannel) {
					channels.add(contact)
				}
			}
		}
		if (channels.size == 0) {
			return emptyList()
		}

		// Sorting is by title string, so "05" comes before "10"; the zero padding keeps that order
		// numeric.
		return channels.sortedBy { it.getTitle() }
	}

	private fun switchToContact(contact: ContactItem) {
		val seldezoBase = SeldezoBase.getInstance()
		val client = seldezoBase.getClient()
		// The contact store is not checked here; only the settings store may be null, and in that
		// case onStart is skipped.
		client.sendMessage(contact, null, null, false)

		val settings = client.getSettingsStore()
		if (settings != null) {
			settings.onStart(contact)
		}
	}
}
