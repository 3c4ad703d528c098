package com.seldezo.platform.plugins

import android.view.Menu
import android.view.MenuItem

/** The plugins' items in the main screen's options menu, through the current plugin host. */
class PluginMenus private constructor() : MenuHandler {
	/** Adds the plugins' items to [menu]. */
	fun populate(menu: Menu) {
		PluginRegistry.currentHost().addMenuItems(menu)
	}

	/** True when a plugin handled the selected [item]. */
	fun handleItem(item: MenuItem): Boolean = PluginRegistry.currentHost().handleMenuItem(item)

	override fun onCreateMenu(menu: Menu) = populate(menu)

	override fun onMenuItemSelected(item: MenuItem): Boolean = handleItem(item)

	companion object {
		private val instance = PluginMenus()

		@JvmStatic
		fun get(): PluginMenus = instance
	}
}
