/*
 * Declares what the settings root needs beyond the shared settings environment: flags for accounts
 * and mesh, an optional sign-in host, add-on settings items and an intent for each sub-screen.
 */
package com.seldezo.ui.settings.root

import android.content.Intent
import com.seldezo.platform.SignInHost
import com.seldezo.ui.addon.AddOn
import com.seldezo.ui.settings.SettingsEnvironment

interface SettingsRootEnvironment : SettingsEnvironment {
    val isAccountsEnabled: Boolean
    /**
     * Nullable, so callers must cope with there being no sign-in host.
     */
    val platformHelper: SignInHost?
    val pttButtonsIntent: Intent
    val aboutIntent: Intent
    val profileIntent: Intent
    val audioIntent: Intent
    val items: List<AddOn>
    val appearanceIntent: Intent
    val notificationsIntent: Intent
    val accountsIntent: Intent
    val isMeshEnabled: Boolean
    val historyIntent: Intent
    val isMeshCapable: Boolean
    val behaviorIntent: Intent
}
