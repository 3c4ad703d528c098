package com.seldezo.ui

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.seldezo.client.core.Analytics
import com.seldezo.platform.AppMode
import com.seldezo.platform.AppServices
import com.seldezo.platform.BuildInfo
import com.seldezo.platform.WakeLockManager
import com.seldezo.ui.notifications.PushMessageHandler

class FirebaseCloudMessagingService : FirebaseMessagingService(), EventListener {
    private var pendingToken: String? = null
    internal val pendingMessages = mutableListOf<RemoteMessage>()

    /**
     * Runs only once the app is ready. The list is copied and cleared before handling, so each
     * message is handled once.
     */
    private fun processPendingMessages() {
        if (!SeldezoBaseApplication.getInstance().isReady()) {
            return
        }
        // Listening stops here, so later init callbacks do nothing.
        SeldezoBaseApplication.removeListener(this)
        saveRefreshedToken()
        if (pendingMessages.isEmpty()) {
            return
        }
        val messages = pendingMessages.toList()
        pendingMessages.clear()
        for (message in messages) {
            handleMessage(message)
        }
    }

    internal fun handleMessage(m: RemoteMessage) {
        val analytics = Analytics.getSession()
        if (analytics != null && analytics.isActive) {
            val data = m.data
            val bundle = Bundle()
            for ((key, value) in data) {
                bundle.putString(key, value)
            }

            PushMessageHandler.handle(bundle)
        }
        WakeLockManager.getInstance().release("process firebase message")
    }

    private fun saveRefreshedToken() {
        // Only the latest token is kept. It is cleared after saving so it is never saved twice.
        pendingToken?.also {
            AppServices.getLogger().logInfo("(FCM) Saving the refreshed token")
            AppServices.getConfig().gcmId().value = it
        }
        pendingToken = null
    }

    override fun onAppInitComplete() {
        AppServices.getLogger().logInfo("(FCM) App init complete")
        processPendingMessages()
    }

    override fun onLocaleInitComplete() {
        AppServices.getLogger().logInfo("(FCM) Locale init complete")
        processPendingMessages()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Restricted builds and messages without data are ignored, and no wake lock is taken.
        if (BuildInfo.isRestrictedBuild() || remoteMessage.data.isEmpty()) {
            return
        }
        // One wake lock is taken per message. It is released in handleMessage, also when the
        // message is skipped there.
        WakeLockManager.getInstance().acquire("process firebase message")
        // pendingMessages is changed only on the UI thread. Messages that arrive before the app is
        // ready wait for an init callback.
        AppServices.getUiThread().post(Runnable {
            if (!SeldezoBaseApplication.getInstance().isReady()) {
                pendingMessages.add(remoteMessage)
                SeldezoBaseApplication.addListener(this)
                return@Runnable
            }
            handleMessage(remoteMessage)
        })
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        if (token.isEmpty()) {
            return
        }
        AppServices.getLogger().logInfo("(FCM) Refreshed token for ${AppMode.getName()}")
        // The token waits on the UI thread until the app is initialized. A newer token replaces an
        // unsaved older one.
        AppServices.getUiThread().post(Runnable {
            pendingToken = token
            if (SeldezoBaseApplication.getInstance().isInitialized()) {
                saveRefreshedToken()
            } else {
                AppServices.getLogger().logInfo("(FCM) Waiting for app to initialize to save the refreshed token")
                SeldezoBaseApplication.addListener(this)
            }
        })
    }
}
