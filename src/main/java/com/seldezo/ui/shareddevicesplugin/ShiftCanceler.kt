/*
 * Watches charging while the end-shift-on-charging setting is on. Plugging in starts an
 * end-of-shift countdown, and unplugging or event 167 cancels it. In the background without
 * overlay permission, the countdown runs here as a coroutine that plays a cue each second and then
 * sends event 168. Otherwise ShiftCountdownActivity is launched. start must run before the
 * receiver or any coroutine can work, and release cancels the scope and job, unregisters the
 * receiver and disposes the subscriptions.
 */
package com.seldezo.ui.shareddevicesplugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import com.seldezo.client.core.Setting
import com.seldezo.client.core.SettingObserver
import com.seldezo.client.core.events.Event
import com.seldezo.platform.plugins.PlugInEnvironment
import com.seldezo.ui.endshift.DefaultEndShiftManager
import com.seldezo.ui.events.Events
import lib.app.util.ext.addTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class ShiftCanceler(val environment: PlugInEnvironment) {

  /**
   * Read and written only while holding the cancelerReceiver lock, so each register is paired with
   * one unregister.
   */
  private var receiverRegistered = false
  private var countdownJob: Job? = null
  private var coroutineScope: CoroutineScope? = null
  private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()
  private val cancelerReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      when (intent?.action) {
        Intent.ACTION_POWER_CONNECTED -> showCountdownOrActivity()
        Intent.ACTION_POWER_DISCONNECTED -> cancelCountdown()
      }
    }
  }

  companion object

  fun start() {
    environment.coreSettings.warn("(ShiftCanceler) oncreate")
    coroutineScope = MainScope()

    val powerConnectedSetting = environment.coreState.endShiftOnDeviceCharging()
    powerConnectedSetting.addObserver(
        object : SettingObserver {
          override fun onChanged() {
            // A null scope means release has run, so a late setting change does not register the
            // receiver again.
            if (coroutineScope != null) {
              updatePowerReceiver(powerConnectedSetting)
            }
          }
        })
    // Applies the setting's current value at start.
    updatePowerReceiver(powerConnectedSetting)

    // Event 167 cancels a running countdown.
    Events.subscribe(167) { cancelCountdown() }.addTo(disposables)
  }

  private fun cancelCountdown() {
    countdownJob?.cancel()
  }

  private fun showCountdownOrActivity() {
    if (DefaultEndShiftManager.isReadyToEnd) {
      if (!Settings.canDrawOverlays(environment.context) && environment.isInBackground) {
        // Only one countdown runs at a time; plugging in again restarts it from the beginning.
        countdownJob?.cancel()
        countdownJob = coroutineScope?.launch {
          // Eleven ticks about a second apart, then event 168 is sent.
          for (i in 0..10) {
            environment.cuePlayer?.play()
            yield()
            delay(1000)
            yield()
            // Returning here ends the countdown at once, so event 168 is not sent
            // after the switch.
            if (!environment.isInBackground) { // Redirect to ShiftCountdownActivity if the app goes to foreground
              environment.coreSettings.warn("(ShiftCanceler) switch to foreground")
              // Because the app is no longer in the background, this call takes the activity
              // branch if the shift is still ready to end. It then cancels this job.
              showCountdownOrActivity()
              countdownJob?.cancel()
              return@launch
            }
          }
          // Countdown completed.
          Events.send(Event(168))
        }
      } else {
        // This branch runs when overlays are allowed or the app is in the foreground; CLEAR_TASK
        // starts the activity in a fresh task.
        val intent = Intent(environment.context, ShiftCountdownActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        environment.context!!.startActivity(intent)
      }
    }
  }

  fun release() {
    // Cancelling the scope also cancels any job launched in it.
    coroutineScope?.cancel()
    coroutineScope = null
    countdownJob?.cancel()

    synchronized(cancelerReceiver) {
      // The receiver is unregistered only if it is registered, so a second release does not
      // unregister it again.
      if (receiverRegistered) {
        receiverRegistered = false
        environment.context!!.unregisterReceiver(cancelerReceiver)
      }
    }
    disposables.dispose()
  }

  private fun updatePowerReceiver(settingsPowerConnected: Setting) {
    synchronized(cancelerReceiver) {
      // The setting value must be a Boolean, or the cast throws.
      val powerConnected = settingsPowerConnected.value as Boolean
      // Acts only when the state changes. For example, true with no receiver registers it, and
      // true with the receiver already registered does nothing.
      if (powerConnected != receiverRegistered) {
        if (powerConnected) {
          receiverRegistered = true
          val filter = IntentFilter()
          filter.addAction(Intent.ACTION_POWER_CONNECTED)
          filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
          environment.context!!.registerReceiver(cancelerReceiver, filter)
        } else {
          receiverRegistered = false
          environment.context!!.unregisterReceiver(cancelerReceiver)
        }
      }
    }
  }
}
