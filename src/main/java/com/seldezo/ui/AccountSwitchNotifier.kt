/*
 * Shows a confirmation dialog when an account switch is announced, with at most one open dialog
 * per device id. notifyAccountSwitch adds the id to accountNames before showing the dialog. The
 * AccountNameRemover it creates removes the id again through the static getAccountNames accessor.
 */
package com.seldezo.ui

import com.seldezo.client.accounts.AccountRecord
import com.seldezo.platform.ServiceLocator

import net.beltator.R

class AccountSwitchNotifier {
  companion object {
    @JvmStatic
    fun getAccountNames(notifier: AccountSwitchNotifier): HashSet<String> {
      return notifier.accountNames
    }
  }
  
  internal val accountNames: HashSet<String> = HashSet<String>()

  fun notifyAccountSwitch(account: AccountRecord) {
    // Returns early while a dialog for the same device id is still open. With no visible activity
    // nothing is recorded, so a later call can try again.
    if (this.accountNames.contains(account.deviceId)) {
      return
    }
    val activity = SeldezoActivity.getVisibleActivity() ?: return
    val formatter = ServiceLocator.getDeviceInfo()
    val text = formatter.formatName("switch_accounts_event_message")
    val accountName = account.toString()
    // The cast requires the dark theme setting to hold a Boolean.
    val linkStyle = if (ServiceLocator.getConfig().getDarkTheme().value as Boolean) R.style.TextStyle_White_Link else R.style.TextStyle_Black_Link
    val formatted = ListUtils.formatHighlightedText(text, "%accountname%", accountName, linkStyle)
    val title = formatter.formatName("switch_accounts_event_title")
    val dialog = AccountNameRemover(this, account, true, true, true)
    dialog.setMessage(formatted)
    dialog.createDialog(activity, title, null, activity.isLightTheme())
    dialog.setPositiveButton(formatter.formatName("switch_accounts_confirm_button"), AccountDialogClickListener(0, this, dialog, account))
    dialog.setNegativeButton(formatter.formatName("button_cancel"), AccountDialogClickListener(1, this, dialog, account))
    this.accountNames.add(account.deviceId ?: "")
    dialog.show()
  }
}
