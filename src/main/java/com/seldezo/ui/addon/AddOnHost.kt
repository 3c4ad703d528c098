/*
 * Lists what an add-on can reach from its host: context, account, formatter, configuration,
 * dispatcher, user settings and connection state. It also offers a refresh call and a way to
 * register an AddOnCallback.
 */
package com.seldezo.ui.addon

import android.content.Context
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.ConfigSet
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.MessageFormatter
import com.seldezo.client.core.UserSettings

interface AddOnHost {
    val context: Context
    val account: AccountRecord
    val contacts: MessageFormatter
    val client: ConfigSet
    val connection: Dispatcher
    val options: UserSettings
    val isConnected: Boolean

    fun refresh()
    fun addCallback(callback: AddOnCallback)
}
