/*
 * Click listener that cancels the given activity's countdown, whatever view was clicked.
 */
package com.seldezo.ui.shareddevicesplugin

import android.view.View

internal class CountdownCancelClickListener(private val activity: ShiftCountdownActivity) : View.OnClickListener {
  override fun onClick(v: View?) {
    ShiftCountdownActivity.cancelCountdown(activity)
  }
}
