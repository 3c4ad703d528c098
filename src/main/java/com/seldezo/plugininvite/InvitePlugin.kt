package com.seldezo.plugininvite

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.invite.InviteChecker
import com.seldezo.platform.AppServices
import com.seldezo.platform.plugins.PlugIn
import com.seldezo.platform.plugins.PlugInEnvironment

/**
 * The invitation plugin (registered when invites are on): the first screen of the app that comes
 * to the front after the plugin start is checked, once per install, for the app invite that may
 * have launched the app (InviteChecker), whose deep link then opens the contact or channel.
 */
class InvitePlugin : PlugIn {
    private var application: Application? = null

    private val firstScreen = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            application?.unregisterActivityLifecycleCallbacks(this)
            application = null
            InviteChecker.checkInviteOnStart(activity, AppServices.config)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    override fun start(environment: PlugInEnvironment, callback: () -> Unit) {
        val app = environment.context?.applicationContext as? Application
        application = app
        app?.registerActivityLifecycleCallbacks(firstScreen)
        callback()
    }

    override fun stop() {
        application?.unregisterActivityLifecycleCallbacks(firstScreen)
        application = null
    }
}
