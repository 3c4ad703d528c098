package com.seldezo.ui.notifications

import android.os.Bundle

/**
 * Entry point for push messages (FCM data): hands the data to handleNotification, which refreshes
 * or keeps alive the session, or shows the push for another account.
 */
object PushMessageHandler {
    @JvmStatic
    fun handle(bundle: Bundle) = handleNotification(bundle)
}
