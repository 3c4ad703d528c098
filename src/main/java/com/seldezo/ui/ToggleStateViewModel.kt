/*
 * Holds expanded and muted flags, both false at first, in a ViewModel.
 */
package com.seldezo.ui

import androidx.lifecycle.ViewModel

class ToggleStateViewModel : ViewModel() {

    var expanded = false

    var muted = false
}
