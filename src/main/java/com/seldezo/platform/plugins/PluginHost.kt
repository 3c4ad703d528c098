package com.seldezo.platform.plugins

import android.view.Menu
import android.view.MenuItem
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Plugin host.
 */
interface PluginHost {
    /**
     * Stops all plugins.
     */
    fun stop()

    /**
     * Starts all plugins.
     * @param onComplete Completion callback.
     */
    fun startPlugins(onComplete: () -> Unit)

    /**
     * Adds a plugin.
     * @param plugin A plugin to add.
     */
    fun addPlugin(plugin: PlugIn)

    /**
     * Adds plugin menu items to the menu.
     * @param menu The menu.
     */
    fun addMenuItems(menu: Menu)

    /**
     * Informs the plugin host that there was a menu item selection.
     * @param item The selected menu item.
     * @return True if a plugin handled the item.
     */
    fun handleMenuItem(item: MenuItem): Boolean

    /**
     * The restrictions in force (names from CoreConstants, e.g. lockedOut): the value is the
     * current set, a subscriber hears every change.
     */
    fun getRestrictions(): BehaviorSubject<Set<String>>

    /** How far the plugin start has come (the plugins still starting). */
    fun getState(): PluginStartState

    /** The plugins' count shown as a badge on the main screen's menu (back) button. */
    fun getMenuBadgeCount(): BehaviorSubject<Int>

    /** The screens the plugins open in place of the main screen when it closes at start. */
    fun getStartupIntents(): Array<android.content.Intent>
}
