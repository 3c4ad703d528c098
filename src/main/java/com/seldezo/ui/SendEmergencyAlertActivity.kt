/*
 * Shows a lock-screen dialog that counts down before an emergency alert. It is either an icon
 * countdown that ends on its own or, when the config requires confirmation, a reverse-alert
 * message the user must confirm. onCreate checks the emergency manager, inflates the countdown
 * layout, builds the dialog through EmergencyAlertBackCallback and reports the button press.
 * Timeout events then update remainingSeconds and redraw through dismissToast until the count
 * reaches zero and the dialog is dismissed. The flags tickTimeout, requireConfirmation and
 * pressedPositiveButton record how the countdown ended and are read through the companion
 * functions.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.seldezo.client.core.Analytics
import com.seldezo.client.core.emergency.ButtonType
import com.seldezo.client.core.events.Event
import com.seldezo.client.core.events.TimeoutEvent
import com.seldezo.platform.AppGlobals
import java.io.Serializable
import java.text.NumberFormat
import net.beltator.R

class SendEmergencyAlertActivity : SeldezoActivityBase(), Refreshable {
   /**
    * Dialog helper created in onCreate; onRefreshEnd uses it to retitle the dialog, and onDestroy
    * clears it.
    */
   internal var dialogDelegate: BaseDialogController? = null
   private var countdownView: View? = null
   private var countdownIcon: ImageView? = null
   private var countdownTextView: TextView? = null
   private var countdownReverseTextView: TextView? = null
   private var sendButton: Button? = null
   private var cancelButton: Button? = null
   /**
    * Set when a timeout event reports no seconds left.
    */
   private var tickTimeout = false
   private var buttonType: ButtonType? = null
   private var requireConfirmation = false
   /**
    * Seconds left in the countdown; it starts at 5 and each timeout event overwrites it.
    */
   private var remainingSeconds: Long = 0
   internal var pressedPositiveButton = false

   /**
    * Redraws the countdown for remainingSeconds. In confirmation mode it fills the reverse
    * message, using the singular time string below 2 seconds and otherwise the plural one with %n%
    * replaced by the locale-formatted count. Otherwise it updates the timer icon, the number text
    * and the icon size.
    */
   private fun dismissToast() {
      if (requireConfirmation) {
         val strings = AppGlobals.getDeviceInfo()
         val timeTitle: String
         if (remainingSeconds < 2L) {
            timeTitle = strings.get("time_second_ex")
         } else {
            val template = strings.get("time_seconds_ex")
            val count = NumberFormat.getInstance().format(remainingSeconds)
            timeTitle = template.replace("%n%", count, false)
         }

         val reverseTextView = countdownReverseTextView
         if (reverseTextView != null) {
            reverseTextView
                    .setText(
                            strings.get("emergency_send_emergency_reverse_alert_message")
                                    .replace("%time%", timeTitle, false)
                    )
         }
      } else {
         // Icons run backwards through the timer frames as the countdown goes down
         val index: Long = (timerKeys.size
                 - remainingSeconds % timerKeys.size) % timerKeys.size
         // Icon size is the larger of the two dimensions and is applied both to the drawable and
         // to the view's layout params.
         val size: Int = Math.max(
                 ListUtils.getDimensionPixelSize(R.dimen.emergency_countdown_icon_size),
                 ListUtils.getDimensionPixelSize(R.dimen.emergency_countdown_icon_size_min)
         )
         // Index example with five keys: remaining 5 gives (5 - 0) % 5 = 0, the first key;
         // remaining 4 gives 1; remaining 1 gives 4, the last key.
         val icon = countdownIcon
         if (icon != null) {
            icon.setImageDrawable(
                    ImageLoaderFacade.helper
                            .getTintedDrawable(
                                    timerKeys[index.toInt()],
                                    if (isLightTheme()) IconStyle.DARK else IconStyle.LIGHT,
                                    size,
                                    resources.getColor(
                                            if (isLightTheme()) R.color.emergency_countdown_light
                                            else R.color.emergency_countdown_dark
                                    )
                            )
            )
         }

         val textView = countdownTextView
         if (textView != null) {
            textView.setText(remainingSeconds.toString())
         }

         val iconView: View? = countdownIcon
         if (iconView != null) {
            val layoutParams: ViewGroup.LayoutParams? = iconView.layoutParams
            if (layoutParams != null) {
               layoutParams.width = size
               layoutParams.height = size
               iconView.layoutParams = layoutParams
            }
         }
      }
   }

   /**
    * Type 151 carries a TimeoutEvent whose duration becomes the new remaining count. The view is
    * redrawn on every tick, and once the count is 0 or less, tickTimeout is set before the dialog
    * is dismissed. For type 72 the dialog is dismissed only if the client is no longer signed in.
    * Other events only reach the base class.
    */
   override fun onEvent(event: Event) {
      super.onEvent(event)
      val type: Int = event.getType()
      if (type != 72) {
         if (type == 151) {
            // A type 151 event that is not a TimeoutEvent is ignored.
            val timeoutEvent = event as? TimeoutEvent ?: return
            val remaining = timeoutEvent.duration
            remainingSeconds = remaining
            dismissToast()
            if (remaining > 0L) {
               return
            }

            tickTimeout = true
            dismissDialog()
         }
      } else {
         if (SeldezoBase.get().getClient().isSignedIn()) {
            return
         }

         dismissDialog()
      }
   }

   @SuppressLint("InflateParams")
   @TargetApi(27)
   override fun onCreate(savedInstanceState: Bundle?) {
      // The theme is chosen before super.onCreate so the window is created with it.
      setLightTheme(AppGlobals.getConfig().lightTheme().value as Boolean)
      setTheme(if (isLightTheme()) R.style.Invisible_White else R.style.Invisible_Black)
      super.onCreate(savedInstanceState)
      val extras: Bundle? = intent?.extras
      val serializable: Serializable? = extras?.getSerializable("extraButtonType")
      // The button type is null when the extra is absent; it is passed to canStartEmergency as is.
      buttonType = serializable as ButtonType?

      val client = SeldezoBase.get().getClient()
      // When the emergency manager refuses the start, the activity finishes without showing
      // anything.
      if (!client.getEmergencyManager().canStartEmergency(buttonType)) {
         finish()
      } else {
         SeldezoBase.get().disableAutoHide()
         setShowOnLockScreen(true, true, true, true)
         // Confirmation mode is read once here. It decides which views are shown, the button and
         // title strings, and how dismissToast draws.
         requireConfirmation = AppGlobals.getConfig().emergencyButtonRequireConfirmation().value as Boolean
         val view: View? = LayoutInflater.from(this).inflate(R.layout.dialog_emergency_countdown, null)
         countdownView = view
         val group: ViewGroup? = view?.findViewById(R.id.countdownView)
         countdownIcon = group?.findViewById(R.id.countdownIcon)
         countdownTextView = group?.findViewById(R.id.countdownTextView)
         countdownReverseTextView = countdownView?.findViewById(R.id.countdownReverseTextView)
         sendButton = countdownView?.findViewById(R.id.sendButton)
         cancelButton = countdownView?.findViewById(R.id.cancelButton)

         // The icon countdown group is shown only without confirmation, and the reverse text only
         // with it; each visibility is written only when it differs.
         if (group != null) {
            if (group.visibility != 8 && requireConfirmation) {
               group.visibility = 8
            } else if (group.visibility != 0 && !requireConfirmation) {
               group.visibility = 0
            }
         }

         val reverseTextView: View? = countdownReverseTextView
         if (reverseTextView != null) {
            if (reverseTextView.visibility != 0 && requireConfirmation) {
               reverseTextView.visibility = 0
            } else if (reverseTextView.visibility != 8 && !requireConfirmation) {
               reverseTextView.visibility = 8
            }
         }

         sendButton?.setOnClickListener(ClickHandler(22, this))
         cancelButton?.setOnClickListener(ClickHandler(23, this))

         // Initial count, drawn by onRefreshEnd before any timeout event arrives.
         remainingSeconds = 5L
         ListUtils.acquireScreenLock("emergency")
         // dialogDelegate is still null here, so this call sets the button texts and the countdown
         // but not the title, which createDialog receives directly.
         onRefreshEnd()
         if (!isFinishing) {
            val existing: Dialog? = dialog
            if (existing == null) {
               if (existing != null) {
                  existing.dismiss()
               }

               dialog = null
               val alertAction = EmergencyAlertBackCallback(this)
               val newDialog: Dialog? = alertAction.createDialog(
                  this,
                  AppGlobals.getDeviceInfo()
                     .formatName(if (requireConfirmation) "emergency_send_emergency_reverse_alert_title" else "emergency_send_emergency_alert_title"),
                  countdownView,
                  isLightTheme()
               )
               newDialog?.window?.addFlags(ListUtils.buildWindowFlags(true, true))

               dialog = newDialog
               dialogDelegate = alertAction
               // If the dialog cannot be shown the activity finishes. Otherwise the emergency
               // manager is told the button was pressed, but only when a button type is known.
               if (alertAction.show() == null) {
                  finish()
               } else {
                  val type = buttonType
                  if (type != null) {
                     SeldezoBase.get().getClient().getEmergencyManager().onButtonPressed(type)
                  }
               }
            }
         }
      }
   }

   /**
    * Closes the dialog and drops all view references and the dialog helper.
    */
   override fun onDestroy() {
      super.onDestroy()
      closeDialogAndMenu()
      countdownView = null
      countdownIcon = null
      countdownTextView = null
      countdownReverseTextView = null
      sendButton = null
      cancelButton = null
      dialogDelegate = null
   }

   override fun onOptionsItemSelected(item: MenuItem): Boolean {
      var handled = false
      if (item.itemId == 16908332) {
         finish()
         handled = true
      }

      return handled
   }

   override fun onResume() {
      super.onResume()
      Analytics.get().trackScreen("/SendEmergencyAlert", null)
   }

   /**
    * onStop re-enables auto hide and onRestart disables it again, so the disable from onCreate
    * holds only while the activity is visible.
    */
   override fun onStop() {
      super.onStop()
      SeldezoBase.get().enableAutoHide()
   }

   override fun onRestart() {
      super.onRestart()
      SeldezoBase.get().disableAutoHide()
   }

   /**
    * A refresh request ends the activity rather than redrawing it.
    */
   override fun refresh() {
      finish()
   }

   /**
    * Reapplies localized strings for the current mode, redraws the countdown, and retitles the
    * dialog once the helper exists.
    */
   override fun onRefreshEnd() {
      val strings = AppGlobals.getDeviceInfo()
      sendButton?.setText(
         strings.formatName(if (requireConfirmation) "emergency_send_emergency_confirm" else "emergency_send_emergency_send")
      )

      cancelButton?.setText(strings.formatName("button_cancel"))

      dismissToast()
      val delegate = dialogDelegate
      if (delegate != null) {
         delegate.title = AppGlobals.getDeviceInfo()
            .formatName(if (requireConfirmation) "emergency_send_emergency_reverse_alert_title" else "emergency_send_emergency_alert_title")
         delegate.updateTitle()
      }
   }

   /**
    * Dismisses the dialog if one is set, then clears the reference.
    */
   override fun dismissDialog() {
      dialog?.dismiss()
      dialog = null
   }

   companion object {
      /** The send (or confirm) button was pressed. */
      @JvmStatic
      fun isAlertSent(activity: SendEmergencyAlertActivity): Boolean = activity.pressedPositiveButton

      /** The countdown ran out with no button pressed. */
      @JvmStatic
      fun isAutomatic(activity: SendEmergencyAlertActivity): Boolean = activity.tickTimeout

      /** A countdown that awaited confirmation ran out: that ends it as an automatic cancel. */
      @JvmStatic
      fun shouldReportAutomaticCancel(activity: SendEmergencyAlertActivity): Boolean = activity.requireConfirmation

      /**
       * Keys of the five countdown icons, indexed in reverse as the count falls.
       */
      private val timerKeys: Array<String> = arrayOf(
         "emergency_timer_1",
         "emergency_timer_2",
         "emergency_timer_3",
         "emergency_timer_4",
         "emergency_timer_5"
      )
   }
}
