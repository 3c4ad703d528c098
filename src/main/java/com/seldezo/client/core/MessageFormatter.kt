/*
 * Turns raw values into display text. Names, sizes, elapsed times, dates, durations, entries,
 * contacts, requests and numbered messages each have their own formatter. Most of them return a
 * nullable String, and describeEntry returns a CharSequence. label gives a title, and options
 * gives an optional array of NamedItem choices. The interface keeps no state and needs no call
 * order. What the Int type codes mean is left to each implementation.
 */
package com.seldezo.client.core

import app.collections.EntryDescriptor
import app.contacts.ContactItem
import com.seldezo.sdk.ConnectionState

interface MessageFormatter {

	val label: String
	val options: Array<out NamedItem>?

	fun formatName(text: String?): String?

	fun formatElapsed(timeMillis: Long): String?

	fun formatSize(size: Long): String?

	fun formatEntry(type: Int, entry: EntryDescriptor?): String?

	fun describeEntry(type: Int, entry: EntryDescriptor?): CharSequence?

	fun formatWithArg(type: Int, arg: String?): String?

	fun formatText(text: String?): String?

	fun formatPair(first: String?, second: String?): String?

	fun formatDate(dateTime: Long): String?

	fun formatContact(state: ConnectionState, detail: String?): String?

	fun formatMessage(
		messageId: Int,
		arg1: Int,
		arg2: Boolean,
		arg3: Boolean,
		arg4: Boolean,
		arg5: Boolean,
		arg6: Boolean
	): String?

	fun formatRequest(
		type: Int,
		sender: ContactItem?,
		contactName: String?,
		channelName: String?,
		durationMillis: Long
	): String?

	fun formatTime(timeMillis: Long): String?

	fun formatTimeSpan(timeMillis: Long, includeSeconds: Boolean): String?

	fun formatTimeWithUnits(
		timeMillis: Long,
		unitType: Int
	): String?

	fun formatDuration(
		durationMillis: Long,
		showDays: Int,
		showHours: Boolean,
		showMinutes: Boolean,
		showSeconds: Boolean
	): String?
}
