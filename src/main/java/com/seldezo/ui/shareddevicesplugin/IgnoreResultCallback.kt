/*
 * Callback that accepts an end shift state and does nothing with it.
 */
package com.seldezo.ui.shareddevicesplugin

import com.seldezo.ui.endshift.EndShiftState

internal object IgnoreResultCallback : (EndShiftState) -> Unit {
  override fun invoke(p1: EndShiftState) {
    // Ignore.
  }
}
