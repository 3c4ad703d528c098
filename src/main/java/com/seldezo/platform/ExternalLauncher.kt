package com.seldezo.platform

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.seldezo.client.core.emergency.ExitMethod

/**
 * Hands what the server asked for (a service handle event: action, title, message, URL) to
 * another app. Leaving the app this way counts as leaving emergency mode by [ExitMethod].
 */
object ExternalLauncher {
	/**
	 * Starts [action] (VIEW when empty) on [url]; a SEND action carries [title] as subject and
	 * [message] as text. When no app takes the action, the URL alone is opened. Returns false
	 * when nothing could be started.
	 */
	@JvmStatic
	fun launch(context: Context?, method: ExitMethod, action: String?, title: String?, message: String?, url: String?): Boolean {
		if (context == null) {
			return false
		}
		val intent = Intent(if (action.isNullOrEmpty()) Intent.ACTION_VIEW else action)
		if (!url.isNullOrEmpty()) {
			intent.data = Uri.parse(url)
		}
		if (!title.isNullOrEmpty()) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title)
			intent.putExtra(Intent.EXTRA_TITLE, title)
		}
		if (!message.isNullOrEmpty()) {
			intent.putExtra(Intent.EXTRA_TEXT, message)
		}
		if (context !is Activity) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		}
		if (intent.data == null && intent.action == Intent.ACTION_VIEW) {
			AppGlobals.getLogger().error("Nothing to launch: no action and no URL", null)
			return false
		}
		try {
			context.startActivity(intent)
			AppGlobals.getClient()?.getEmergencyManager()?.notifyExit(method)
			return true
		} catch (e: ActivityNotFoundException) {
			AppGlobals.getLogger().error("No app handles " + intent.action, e)
		} catch (e: SecurityException) {
			AppGlobals.getLogger().error("Not allowed to start " + intent.action, e)
		}
		if (url.isNullOrEmpty() || intent.action == Intent.ACTION_VIEW) {
			return false
		}
		return try {
			val view = Intent(Intent.ACTION_VIEW, Uri.parse(url))
			if (context !is Activity) {
				view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			context.startActivity(view)
			AppGlobals.getClient()?.getEmergencyManager()?.notifyExit(method)
			true
		} catch (e: Exception) {
			AppGlobals.getLogger().error("Failed to open " + url, e)
			false
		}
	}
}
