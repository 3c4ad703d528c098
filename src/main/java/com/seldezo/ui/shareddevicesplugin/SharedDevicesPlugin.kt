/*
 * Plugin that ties the end-of-shift flow to the host menus and events. start runs a profile
 * watcher and a ShiftCanceler, and shows the start shift screen unless the shift is ready to end.
 * It also subscribes to events that reopen that screen. While a session is active it swaps the
 * sign out menu item for an end shift item. Menu choices then lead to a confirmation dialog,
 * analytics reporting or the start shift screen. environment is set in start and read through safe
 * calls elsewhere, and stop releases the watcher, the canceler and the subscriptions.
 */
package com.seldezo.ui.shareddevicesplugin

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.seldezo.client.core.analytics.TriggerSource
import com.seldezo.client.core.events.Event
import com.seldezo.platform.plugins.ActivityRequest
import com.seldezo.platform.plugins.BackAction
import com.seldezo.platform.plugins.MenuHandler
import com.seldezo.platform.plugins.PlugIn
import com.seldezo.platform.plugins.PlugInEnvironment
import com.seldezo.ui.ListUtils
import com.seldezo.ui.SignalDialog
import com.seldezo.ui.SeldezoActivity
import com.seldezo.ui.endshift.DefaultEndShiftManager
import com.seldezo.ui.endshift.ProfileChangeWatcher
import com.seldezo.ui.events.Events
import lib.app.util.ext.addTo
import net.beltator.R

class SharedDevicesPlugin : PlugIn, MenuHandler, ShiftEventHandler {

  private var environment: PlugInEnvironment? = null
  private var shiftMonitor: ProfileChangeWatcher? = null
  private var canceler: ShiftCanceler? = null
  private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

  companion object {}

  /**
   * Calling this before start has no effect, since the nullable members are still null and the
   * composite is empty.
   */
  override fun stop() {
    shiftMonitor?.stop()
    canceler?.release()
    disposables.clear()
  }

  override fun start(environment: PlugInEnvironment, onComplete: () -> Unit) {
    environment.coreSettings.warn("(SharedDevicesPlugIn) starting")
    this.environment = environment
    shiftMonitor = ProfileChangeWatcher(DefaultEndShiftManager, environment.coreState).apply { start() }
    canceler = ShiftCanceler(environment).apply { start() }

    // A shift that is not ready to end shows the start shift screen at once, but only if a session
    // is active.
    if (!DefaultEndShiftManager.isReadyToEnd) {
      showStartShiftActivity()
    }

    // Subscriptions go into disposables so stop() releases them.
    // Only events 54 and 142 bring the start shift screen back (ShiftStateLambda kind 0).
    val onShiftEvent = ShiftStateLambda(0, this)
    Events.subscribe { (it as? Event)?.let(onShiftEvent) }.addTo(disposables)
    // Event 168 is sent when the end-of-shift countdown completes.
    val onCountdownEnd = ShiftStateLambda(1, this)
    Events.subscribe(168) { (it as? Event)?.let(onCountdownEnd) }.addTo(disposables)
    onComplete()
  }

  // While a shift session is active, the sign out item is replaced by an end shift item
  // whose text depends on whether the shift is ready to end.
  override fun onCreateMenu(menu: Menu) {
    environment?.coreSettings?.warn("(SharedDevicesPlugIn) onPrepareOptionsMenu")
    // An empty menu is left unchanged.
    if (menu == null || menu.size() <= 0) return
    // Only a session value of true continues; a null or false value returns without changing the
    // menu.
    if (DefaultEndShiftManager.currentSession?.value != true) return

    if (BuildConfig.BUILD_TYPE == "dev") { // Cancel item is shown in dev builds only.
      menu.add(0, R.id.menu_cancel_shift, Menu.NONE, "Cancel shift")
    }

    // itemCount is read after the optional dev item is added, so the loop covers that item but not
    // any end shift item added inside it.
    val itemCount: Int = menu.size()
    for (i in 0 until itemCount) {
      val item: MenuItem = menu.getItem(i)
      if (item.itemId == R.id.menu_sign_out) {
        val menuText = if (DefaultEndShiftManager.isReadyToEnd) {
          environment?.coreServices?.formatName("start_shift_end_shift")
        } else {
          environment?.coreServices?.formatName("menu_sign_out")
        }
        // Passing i as the order puts the new item at the sign out item's index; for example, sign
        // out at index 2 gives order 2.
        menu.add(0, R.id.menu_end_shift, i, menuText)
      }
    }
    // The item is removed after the loop so the indices read by getItem do not shift during the
    // loop.
    menu.removeItem(R.id.menu_sign_out)
  }

  /**
   * Returns true for the items handled here. menu_exit returns false when the shift is not ready
   * to end, so that choice is not consumed here.
   */
  override fun onMenuItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.menu_cancel_shift -> {
        Events.send(Event(167))
        return true
      }
      R.id.menu_end_shift -> {
        if (DefaultEndShiftManager.isReadyToEnd) {
          // When the shift is ready, the user must confirm before the shift ends. Otherwise
          // analytics are reported and the start shift screen is reopened without asking.
          showEndShiftConfirmation { endShiftNow(TriggerSource.BUTTON) }
        } else {
          DefaultEndShiftManager.reportAnalytics(TriggerSource.BUTTON, IgnoreResultCallback)
          showStartShiftActivity()
        }
        return true
      }
      R.id.menu_exit -> {
        if (DefaultEndShiftManager.isReadyToEnd) {
          showEndShiftConfirmation { SeldezoActivity.getVisibleActivity()?.finish() }
          return true
        }
      }
    }
    return false
  }

  override fun handleShiftEvent() {
    showStartShiftActivity()
  }

  /**
   * Ends the shift right away, with no confirmation dialog, and credits the given source in
   * analytics.
   */
  override fun handleTrigger(source: TriggerSource) {
    endShiftNow(source)
  }

  /**
   * When no activity is visible, no dialog is shown. The texts are looked up anyway and are null
   * when there is no environment.
   */
  private fun showEndShiftConfirmation(onConfirm: () -> Unit) {
    val endShift = environment?.coreServices?.formatName("confirm_end_shift_title")
    val endShiftConfirmation = environment?.coreServices?.formatName("confirm_end_shift_message")
    val endShiftNow = environment?.coreServices?.formatName("confirm_end_shift_now")
    val cancel = environment?.coreServices?.formatName("button_cancel")

    val activity = SeldezoActivity.getVisibleActivity()
    if (activity != null) {
      val dlg = SignalDialog(true, true, true)
      dlg.setMessage(endShiftConfirmation)
      dlg.createDialog(activity, endShift, null, activity.isLightTheme)
      dlg.setPositiveButton(endShiftNow) { _, _ -> onConfirm() }
      // Cancel only closes the dialog and never runs onConfirm.
      dlg.setNegativeButton(cancel) { _, _ -> dlg.dismiss() }
      dlg.show()
      ListUtils.setDialogTag(dlg.dialog, true)
    }
  }

  /**
   * Reports analytics and ignores the result, then reopens the start shift screen.
   */
  private fun endShiftNow(trigger: TriggerSource) {
    DefaultEndShiftManager.reportAnalytics(trigger, IgnoreResultCallback)
    showStartShiftActivity()
  }

  private fun showStartShiftActivity() {
    if (DefaultEndShiftManager.currentSession?.value == true) {
      // The request opens in a new task as single-top, and its back action exits.
      val startShiftActivity = ActivityRequest(StartShiftViewModel::class.java, flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
      startShiftActivity.layout = R.layout.activity_start_shift
      startShiftActivity.backAction = BackAction.exit
      environment?.registry?.onActivityRequest(startShiftActivity)
    }
  }
}
