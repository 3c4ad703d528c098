/*
 * Keeps an ordered list of plugins and drives them together: startPlugins starts each one with a
 * shared counter and the completion callback, stop stops each one, and menu creation and selection
 * go only to plugins that are MenuHandlers. Start progress is published through startState, which
 * startPlugins sets to the plugin count and onPluginStarted sets to the remaining count.
 * Restrictions start as an empty set and the menu badge count starts at zero. Activity requests
 * become an Intent for PlugInActivity, started from the application instance.
 */
package com.seldezo.platform.plugins

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.seldezo.ui.SeldezoBase
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.subjects.BehaviorSubject

class PluginManager : PluginHost, ActivityRequestListener {
    private val context: PlugInEnvironment = SeldezoPlugInEnvironment()
    private val plugins: MutableList<PlugIn> = ArrayList()
    /**
     * Guards startupIntents, and getStartupIntents copies the list under it so callers get a
     * snapshot array.
     */
    val lock = Object()
    private val restrictions: BehaviorSubject<Set<String>> = BehaviorSubject.createDefault(emptySet())

    override fun getRestrictions(): BehaviorSubject<Set<String>> = restrictions

    private val startState = PluginStartState()

    override fun getState(): PluginStartState = startState

    private val menuBadgeCount: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    override fun getMenuBadgeCount(): BehaviorSubject<Int> = menuBadgeCount

    private val startupIntents: MutableList<Intent> = ArrayList()

    override fun getStartupIntents(): Array<Intent> = synchronized(lock) { startupIntents.toTypedArray() }

    /** A plugin's start completed; left plugins are still starting. */
    internal fun onPluginStarted(left: Int) {
        // Clamped so a negative remaining count shows as zero: for example, -1 is stored as 0.
        startState.set(maxOf(left, 0))
    }

    override fun stop() {
        for (plugin in plugins) {
            plugin.stop()
        }
    }

    override fun startPlugins(onComplete: () -> Unit) {
        val count = plugins.size
        // One IntRef, starting at the plugin count, is passed to every PlugInUnloadAction, so all
        // the actions hold the same counter.
        val counter = Ref.IntRef()
        counter.element = count
        startState.set(count)
        // With no plugins, no PlugInUnloadAction is created, so the callback is invoked here
        // directly.
        if (count == 0) {
            onComplete()
            return
        }
        for (plugin in plugins) {
            plugin.start(context, PlugInUnloadAction(this, counter, onComplete))
        }
    }

    override fun addPlugin(plugin: PlugIn) {
        plugins.add(plugin)
    }

    override fun addMenuItems(menu: Menu) {
        for (plugin in plugins) {
            if (plugin is MenuHandler) {
                plugin.onCreateMenu(menu)
            }
        }
    }

    /**
     * Plugins are asked in the order they were added, and the first that returns true ends the
     * search, so later plugins never see the item.
     */
    override fun handleMenuItem(item: MenuItem): Boolean {
        for (plugin in plugins) {
            if (plugin is MenuHandler) {
                val done = plugin.onMenuItemSelected(item)
                if (done) {
                    return true
                }
            }
        }
        return false
    }

    override fun onActivityRequest(activityRequest: ActivityRequest) {
        // The request's flags are copied onto the intent, and the request itself travels as the
        // extra_activity_request extra.
        val intent = Intent(SeldezoBase.getInstance(), PlugInActivity::class.java)
        intent.setFlags(activityRequest.flags)
        intent.putExtra("extra_activity_request", activityRequest)
        SeldezoBase.getInstance().startActivitySafely(intent, null)
    }
}
