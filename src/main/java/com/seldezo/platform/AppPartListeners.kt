package com.seldezo.platform

import com.seldezo.platform.plugins.PlugIn
import com.seldezo.ui.EventListener
import com.seldezo.ui.WidgetStateStore
import com.seldezo.ui.zenvovo.ZenvovoPlugin
import android.content.Context

/**
 * The recents' part of the application's events (AppServices.historyListener): the pump that
 * loads the pictures of the recent conversations runs while the app is in front and pauses while
 * it is in the background.
 */
internal object RecentsFocusListener : EventListener {
    override fun onFocusChanged(focused: Boolean) {
        AppServices.getClient()?.getRecents()?.setPaused(!focused)
    }
}

/**
 * The audio router's part of the application's events (AppServices.audioListener): once the app
 * has initialized (the PTT buttons are read), the router takes the Bluetooth buttons as its audio
 * devices again (AudioRouter.refresh).
 */
internal object AudioInitListener : EventListener {
    override fun onAppInitComplete() {
        com.seldezo.client.core.Analytics.getAudio()?.refresh()
    }
}

/**
 * What the app shows outside its screens, the home-screen widgets (AppServices.widgets and
 * display): attach makes their store, which syncs them once the app is initialized; refresh
 * redraws them with the app's current state.
 */
object AppWidgets {
    fun attach(context: Context) {
        WidgetStateStore.getInstance(context)
    }

    fun refresh() {
        val context = AppServices.appContext
        WidgetStateStore.getInstance(context).updateState(context)
    }
}

/**
 * The outside services the app works with through plugins (AppServices.integrations): the MDA
 * identity service, whose plugin signs the stored account in with the credentials it holds.
 */
object Integrations {
    fun plugin(): PlugIn = ZenvovoPlugin()
}
