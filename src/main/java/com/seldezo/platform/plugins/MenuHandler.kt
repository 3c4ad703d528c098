package com.seldezo.platform.plugins

import android.view.Menu
import android.view.MenuItem

interface MenuHandler {
    fun onCreateMenu(menu: Menu)

    /**
     * Returns true when the item was handled.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean
}
