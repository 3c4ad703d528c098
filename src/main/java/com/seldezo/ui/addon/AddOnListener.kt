/*
 * Declares the single no-argument action callback for add-on listeners.
 */
package com.seldezo.ui.addon

interface AddOnListener {
    fun onAction()
}
