/*
 * Supplies the settings root environment from app-wide globals and delegates the shared settings
 * members to a new SettingsViewModelImpl. Most intents are built once at construction against the
 * application context. profileIntent, items and isMeshCapable are getters evaluated on each read,
 * so they follow the current network and add-on registry.
 */
package com.seldezo.ui.settings.root

import android.content.Intent
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.SignInHost
import com.seldezo.ui.AboutActivity
import com.seldezo.ui.AccountsActivity
import com.seldezo.ui.MeshUserProfileActivity
import com.seldezo.ui.ProfileActivity
import com.seldezo.ui.PttButtonsActivity
import com.seldezo.ui.addon.AddOn
import com.seldezo.ui.addon.AddOnType
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsViewModelImpl
import com.seldezo.ui.settings.appearance.SettingsAppearanceActivity
import com.seldezo.ui.settings.audio.SettingsAudioActivity
import com.seldezo.ui.settings.behavior.SettingsBehaviorActivity
import com.seldezo.ui.settings.history.SettingsHistoryActivity
import com.seldezo.ui.settings.notifications.SettingsNotificationsActivity

class SettingsRootEnvironmentImpl : SettingsRootEnvironment, SettingsEnvironment by SettingsViewModelImpl() {
    override val isAccountsEnabled = true
    override val platformHelper: SignInHost? = null
    override val pttButtonsIntent = Intent(AppGlobals.getAppContext(), PttButtonsActivity::class.java)
    override val aboutIntent = Intent(AppGlobals.getAppContext(), AboutActivity::class.java)
    /**
     * A network that allows offline use opens the mesh profile screen; a missing network or any
     * other answer opens the regular profile view intent.
     */
    override val profileIntent: Intent
        get() {
            val network = AppGlobals.getNetwork()
            return if (network?.isOfflineAllowed() == true)
                Intent(AppGlobals.getAppContext(), MeshUserProfileActivity::class.java)
            else
                ProfileActivity.createViewIntent(AppGlobals.getAppContext())
        }

    override val audioIntent = Intent(AppGlobals.getAppContext(), SettingsAudioActivity::class.java)

    /**
     * Queried fresh on each read and limited to add-ons of the SettingsItem type.
     */
    override val items: List<AddOn>
        get() = AppGlobals.getAddOnRegistry().getAddOns(AddOnType.SettingsItem)

    override val appearanceIntent = Intent(AppGlobals.getAppContext(), SettingsAppearanceActivity::class.java)
    override val notificationsIntent = Intent(AppGlobals.getAppContext(), SettingsNotificationsActivity::class.java)
    override val accountsIntent = Intent(AppGlobals.getAppContext(), AccountsActivity::class.java)
    /**
     * Captures isMeshCapable once at construction, so later sign-in changes do not alter
     * isMeshEnabled.
     */
    override val isMeshEnabled = isMeshCapable
    override val historyIntent = Intent(AppGlobals.getAppContext(), SettingsHistoryActivity::class.java)
    /**
     * A null network yields false; otherwise the result is true when signed in or when the
     * always-show-contacts flag is set.
     */
    override val isMeshCapable
        get() = AppGlobals.getNetwork()?.let {
            it.isSignedIn() || it.getAlwaysShowContactsFlag()
        } ?: false

    override val behaviorIntent = Intent(AppGlobals.getAppContext(), SettingsBehaviorActivity::class.java)
}
