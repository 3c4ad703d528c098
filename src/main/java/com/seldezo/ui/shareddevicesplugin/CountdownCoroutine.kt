/*
 * Suspending countdown for the activity that refreshes an optional label about once a second and
 * then sends event 168. Its finally block dismisses the activity's dialog however the loop ends.
 */
package com.seldezo.ui.shareddevicesplugin

import android.widget.TextView
import com.seldezo.client.core.events.Event
import com.seldezo.platform.PlatformHelper
import com.seldezo.ui.events.Events
import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

internal suspend fun ShiftCountdownActivity.countdownCoroutine(occasionallyNullTextView: TextView?) {
  try {
    for (i in 0..10) {
      if (countdown?.isActive != true) break
      // Since i runs 0..10, the label reads 10 down to 0 with the "%02d" format.
      occasionallyNullTextView?.text = PlatformHelper.getDeviceInfo().formatWithArg(10 - i, "%02d")
      yield()
      delay(1000L)
      yield()
    }
    Events.send(Event(168)) // Send shutdown.
  } finally {
    dialogHelper?.dismiss()
  }
}
