/*
 * Bundles a button with the add-on it triggers and that add-on's listener.
 */
package com.seldezo.ui.addon

import android.view.View
import android.widget.Button

data class AddOnButtonHolder(
    private val view: View,
    val button: Button,
    val addOn: AddOn,
    val listener: AddOnListener
)
