/*
 * Lets the user type a short alert to one contact and sends it through the client, as a call alert
 * to a user or as a channel alert with a delivery level. onCreate finds the contact from the
 * intent id and wires the views. onRefreshEnd fills the localized title, the info text and the
 * channel level spinner. send reads the text and the spinner before calling the client with a
 * SendAlertCallback. The sending flag and the delayed progress dialog in setSending block a second
 * send while one is in flight; both the menu send item and the editor action lead to send.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.util.BufferPool
import app.contacts.Channel
import app.contacts.ContactItem
import app.contacts.User
import app.collections.StringUtils
import com.seldezo.client.core.Analytics
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.ptt.ButtonSource
import net.beltator.R

@SuppressLint("Registered")
open class SendAlertActivity : SeldezoActivity() {
   @JvmField var rootView: View? = null
   private var typeInfoTextView: TextView? = null
   private var alertInfoTextView: TextView? = null
   private var typeSpinner: Spinner? = null
   private var dataEditText: EditText? = null
   @JvmField var entry: ContactItem? = null
   private var sendingDialog: ProgressDialogController? = null
   @JvmField var sending = false

   /**
    * Contact type of the current entry, or -1 when no entry is set, so none of the type branches
    * below match.
    */
   private val entryType: Int
      get() {
         return entry?.getType() ?: -1
      }

   /**
    * Sends the typed alert at most once per click. It does nothing unless a contact and an edit
    * field exist, no send is already running, and the activity is alive and not finishing. Setting
    * sending before the client call is what stops a second tap from posting a duplicate alert.
    */
   private fun send() {
      val contact = entry
      val controlEditText = dataEditText
      if (contact != null && controlEditText != null && !sending && isAlive && !isFinishing) {
         val text = StringUtils.flattenText(controlEditText.text.toString(), true)
         val type: Int = contact.getType()
         val isFavorite: Boolean = contact is Channel && contact.getContactProfile() != null
         // Empty text is refused with a toast only for channel types 1, 3 and 4; a type 0 user
         // alert may be sent with no text.
         if (text.length == 0) {
            val strings = AppGlobals.getDeviceInfo()
            if (type == 1 || type == 4 || type == 3) {
               showToast(strings.formatName("alert_channel_empty"))
               return
            }
         }

         sending = true
         setSending(true, true)
         // The root view stays disabled for the rest of this send.
         rootView!!.isEnabled = false
         val sendAlertCallback = SendAlertCallback(this, type, isFavorite)
         if (type != 1 && type != 3 && type != 4) {
            if (type == 0) {
               SeldezoBase.get().getClient().sendCallAlert(contact as User, text, sendAlertCallback, true)
            }
         } else {
            val client = SeldezoBase.get().getClient()
            val channel = contact as Channel
            val level: Int
            // Level derivation: type 4 always uses level 3. For types 1 and 3 the spinner picks
            // it: selection 1 gives 3, while selection 0, or no spinner at all, gives 1.
            if (entryType != 4) {
               val spinner = typeSpinner
               // The second spinner item sends the alert to all channel users
               level = if (spinner == null || spinner.selectedItemPosition != 1) 1 else 3
            } else {
               level = 3
            }

            client.sendChannelAlert(channel, text, level, sendAlertCallback, ButtonSource.Screen)
         }
      }
   }

   /**
    * Shows or hides the sending progress dialog. With start true it only schedules a check 250 ms
    * later. That check re-enters with start false and shows the dialog if sending is still set and
    * the activity is alive, so quick sends never flash a dialog. With value false it dismisses and
    * clears any open dialog.
    */
   fun setSending(value: Boolean, start: Boolean) {
      if (value) {
         if (start) {
            // Show the progress dialog only if sending takes a while
            SeldezoBase.get().postRunnable(Runnable {
               if (sending && isAlive) {
                  setSending(true, false)
               }
            }, 250)
         } else if (sendingDialog == null) {
            val message = AppGlobals.getDeviceInfo().formatName("alert_sending")
            val res = ProgressDialogController()
            sendingDialog = res
            res.show(this, message, isLightTheme())
         }
      } else {
         val dialog: ProgressDialogController? = sendingDialog
         if (dialog != null) {
            dialog.dismiss()
            sendingDialog = null
         }
      }
   }

   /**
    * Rebuilds the spinner with a fresh adapter holding two labeled items: position 0 for connected
    * users and position 1 for all users, which send maps to levels 1 and 3. Both info strings get
    * an _atwork suffix when the client allows offline use. type is the position to restore;
    * anything outside 0..1, such as -1, falls back to 0.
    */
   private fun setupTypeSpinner(type: Int) {
      val adapter = DualTextAdapter(this, R.layout.spinner_view_item)
      adapter.setDropDownViewResource(R.layout.spinner_drop_item)
      typeSpinner!!.adapter = adapter
      val deviceInfo = AppGlobals.getDeviceInfo()
      val offlineAllowed = SeldezoBase.get().getClient().isOfflineAllowed()
      val name = deviceInfo.formatName("alert_channel_type_connected")
      val value: String
      if (offlineAllowed) {
         value = "alert_channel_type_connected_info_atwork"
      } else {
         value = "alert_channel_type_connected_info"
      }

      adapter.addLabeledItem(name, deviceInfo.formatName(value))
      adapter.addLabeledItem(
         deviceInfo.formatName("alert_channel_type_all"),
         deviceInfo.formatName(
            "alert_channel_type_all_info${if (offlineAllowed) "_atwork" else ""}"
         )
      )
      val spinner = typeSpinner!!
      val position = if (type < 0 || type >= 2) 0 else type
      spinner.setSelection(position)
   }

   /**
    * Reapplies every localized text: the title and info by contact type, the spinner for channel
    * types, the dialog message and the options menu. onCreate calls it before the spinner has an
    * adapter, so the spinner is rebuilt here only on later refreshes, keeping the current
    * selection.
    */
   override fun onRefreshEnd() {
      if (entry != null && dataEditText != null && isAlive && !isFinishing) {
         val type = entryType
         val strings = AppGlobals.getDeviceInfo()
         var title: String? = null
         val info: String?
         if (type != 1 && type != 3) {
            if (type == 4) {
               title = strings.formatName("alert_adhoc")
               info = strings.formatName("alert_adhoc_info")
            } else if (type == 0) {
               title = strings.formatName("alert_user")
               info = strings.formatName("alert_user_info")
            } else {
               // Other types get no title and no info text.
               info = null
            }
         } else {
            title = strings.formatName("alert_channel")
            info = strings.formatName("alert_channel_info")
         }

         setTitle(title)
         if (type == 1 || type == 3) {
            typeInfoTextView!!.setText(strings.formatName("alert_channel_type"))
            if (typeSpinner!!.adapter != null) {
               setupTypeSpinner(typeSpinner!!.selectedItemPosition)
            }
         }

         // The %name% placeholder in the info text is replaced with the contact's display name,
         // styled as a link.
         alertInfoTextView!!.setText(
            ListUtils.formatLinkText(
               info,
               "%name%",
               ContactDisplay.getDisplayName(entry),
               if (isLightTheme()) R.style.TextStyle_White_Link else R.style.TextStyle_Black_Link
            )
         )
         val dialog = sendingDialog
         if (dialog != null) {
            dialog.setMessage(AppGlobals.getDeviceInfo().formatName("feedback_sending"))
         }

         // Forces onPrepareOptionsMenu to run again so the send item label is rebuilt.
         supportInvalidateOptionsMenu()
      }
   }

   /**
    * A missing view, or an id that matches no contact in the contact store, throws; the error is
    * logged and the activity ends before the rest of setup runs.
    */
   @SuppressLint("InflateParams")
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      SeldezoBase.get().disableAutoHide()

      try {
         val view = layoutInflater.inflate(R.layout.activity_send_alert, null)
         rootView = view
         setContentView(view)
         typeInfoTextView = view.findViewById(R.id.type_info)
         typeSpinner = view.findViewById(R.id.type)
         alertInfoTextView = view.findViewById(R.id.alert_info)
         dataEditText = view.findViewById(R.id.data)
         if (typeInfoTextView == null
            || typeSpinner == null
            || alertInfoTextView == null
            || dataEditText == null
         ) {
            throw Exception("no controls")
         }
         val id = intent.getStringExtra("com.seldezo.id")
         entry = SeldezoBase.get().getClient().getContactStore().findById(id)
         if (entry == null) {
            throw Exception("no id")
         }
      } catch (e: Throwable) {
         AppGlobals.getLogger().logError("Can't start user alert activity", e)
         finish()
         return
      }

      entryType
      // Only custom contacts show the level label and spinner; the spinner is filled after
      // onRefreshEnd, starting at position 0.
      val showType = entry!!.isCustom()
      typeInfoTextView!!.visibility = if (showType) View.VISIBLE else View.GONE
      typeSpinner!!.visibility = if (showType) View.VISIBLE else View.GONE
      onRefreshEnd()
      if (showType) {
         setupTypeSpinner(0)
      }
      // Caps the alert text at 140 characters; editor action 6 sends the alert just as the menu
      // item does.
      dataEditText!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(140))
      dataEditText!!.setOnEditorActionListener { _, actionId, _ ->
         if (actionId == 6) {
            send()
            true
         } else {
            false
         }
      }
      dataEditText!!.requestFocus()
   }

   /**
    * The menu itself is built in onPrepareOptionsMenu.
    */
   override fun onCreateOptionsMenu(menu: Menu): Boolean {
      return true
   }

   /**
    * Re-enables the auto hide that onCreate turned off.
    */
   override fun onDestroy() {
      super.onDestroy()
      SeldezoBase.get().enableAutoHide()
   }

   override fun onOptionsItemSelected(item: MenuItem): Boolean {
      val id: Int = item.itemId
      var handled: Boolean
      if (id == 16908332) {
         finish()
         handled = true
      } else {
         handled = false
         if (id == R.id.menu_send) {
            send()
            handled = true
         }
      }

      return handled
   }

   override fun onPause() {
      super.onPause()
      BufferPool.release(this)
   }

   /**
    * The menu is cleared first so each rebuild leaves exactly one send item.
    */
   override fun onPrepareOptionsMenu(menu: Menu): Boolean {
      menu.clear()
      val item = menu.add(
         0,
         R.id.menu_send,
         0,
         AppGlobals.getDeviceInfo().formatName("button_send")
      )
      item.setShowAsAction(6)
      this.setMenuItemAction(item, true, true, "ic_send")
      return true
   }

   override fun onResume() {
      super.onResume()
      val contact: ContactItem? = entry
      if (contact != null) {
         // User alerts are tracked without a name; channel alerts pass the contact's raw name.
         Analytics.get().trackScreen(
            if (contact.getType() == 0) "/UserAlert" else "/ChannelAlert",
            if (contact.getType() == 0) null else contact.getRawName()
         )
         findViewById<View>(R.id.data).requestFocus()
      }
   }
}
