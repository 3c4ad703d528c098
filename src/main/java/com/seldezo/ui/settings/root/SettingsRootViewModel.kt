/*
 * Builds the rows and title shown on the root settings screen and exposes them as LiveData. During
 * init it subscribes to environment events and to each add-on, keeping each add-on paired with its
 * own listener in entries. Entries must be filled before the first rebuildItems, because the
 * add-on rows are read from them. rebuildItems runs from init, from onDeactivate and through
 * refreshItems, and replaces the whole list each time. onRelease refreshes only the title.
 */
package com.seldezo.ui.settings.root

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.analytics.SignInEvent
import com.seldezo.platform.LinkSource
import com.seldezo.ui.addon.AddOn
import com.seldezo.ui.addon.AddOnListener
import com.seldezo.ui.settings.SettingsPresenter

class SettingsRootViewModel(
    override val environment: SettingsRootEnvironment
) : SettingsPresenter(environment) {

    /**
     * Set only by onRelease, and null when environment.config is null.
     */
    private val mutableTitle = MutableLiveData<String>()
    private val mutableItems = MutableLiveData<List<SettingsRootItem>>()
    // Add-ons paired with the listeners subscribed to them
    private val entries = mutableListOf<Pair<AddOn, AddOnListener>>()

    val title: LiveData<String> = mutableTitle
    val items: LiveData<List<SettingsRootItem>> = mutableItems

    init {
        // Gives items a non-null value before any rebuild runs.
        mutableItems.value = emptyList()
        environment.addListener(SettingsRootEventsListener(this))
        for (item in environment.items) {
            // Each add-on gets its own listener instance, stored beside it so onCleared removes
            // that same instance.
            val listener = SettingsRootRefreshListener(this)
            item.addListener(listener)
            entries.add(Pair(item, listener))
        }
        // Runs before rebuildItems, so the platform helper row is built after this call.
        environment.platformHelper?.setSignedIn(false)
        rebuildItems()
        onRelease()
        // Sent once for each view model created, and skipped when options is null.
        environment.options?.send(SignInEvent(BasicAnalyticsEvent("options_view")))
    }

    override fun onCleared() {
        // Unsubscribe and empty current entries list
        environment.refresh()
        // Each add-on loses exactly the listener it was given in init.
        for (pageBinding in entries) {
            pageBinding.first.removeListener(pageBinding.second)
        }
        // After this, a later rebuildItems would produce only the fixed rows.
        entries.clear()
    }

    /**
     * The rows are rebuilt first, then the title.
     */
    override fun onDeactivate() {
        rebuildItems()
        onRelease()
    }

    override fun onRelease() {
        val formatter = environment.config
        mutableTitle.value = formatter?.formatName("options_title")
    }

    /** Add-ons and app events ask for the rows to be built again. */
    fun refreshItems() = rebuildItems()

    /**
     * Row order is add-ons in entry order, then profile, accounts, appearance, audio, ptt,
     * behavior, alerts, history, platform helper and about. Fixed rows always pass false as the
     * last argument, while add-on rows pass their own isEnabled.
     */
    private fun rebuildItems() {
        val e = environment
        val list = mutableListOf<SettingsRootItem>()
        for (entry in entries) {
            // Hidden add-ons get no row at all.
            if (!entry.first.isVisible) {
                continue
            }
            // A null title or subtitle becomes an empty string, but a null intent hits continue
            // and drops the whole row. For example, a visible add-on with a null intent adds
            // nothing.
            list.add(SettingsRootItem(
                entry.first.title ?: "",
                entry.first.subtitle ?: "",
                entry.first.intent ?: continue,
                entry.first.isEnabled
            ))
        }
        // The profile row appears only when isMeshCapable is true.
        if (e.isMeshCapable) {
            list.add(SettingsRootItem(
                getSetting("options_profile"),
                getSetting("options_profile_desc"),
                e.profileIntent,
                false
            ))
        }
        // The accounts row appears only when isAccountsEnabled is true.
        if (e.isAccountsEnabled) {
            list.add(SettingsRootItem(
                getSetting("options_accounts"),
                getSetting("options_accounts_desc"),
                e.accountsIntent,
                false
            ))
        }
        list.add(SettingsRootItem(
            getSetting("options_appearance"),
            getSetting("options_appearance_desc"),
            e.appearanceIntent,
            false
        ))
        list.add(SettingsRootItem(
            getSetting("options_audio"),
            getSetting("options_audio_desc"),
            e.audioIntent,
            false
        ))
        list.add(SettingsRootItem(
            getSetting("options_ptt"),
            getSetting("options_ptt_desc"),
            e.pttButtonsIntent,
            false
        ))
        list.add(SettingsRootItem(
            getSetting("options_behavior"),
            getSetting("options_behavior_desc"),
            e.behaviorIntent,
            false
        ))
        list.add(SettingsRootItem(
            getSetting("options_alerts"),
            getSetting("options_alerts_desc"),
            e.notificationsIntent,
            false
        ))
        // The history row depends on isMeshEnabled, not on isMeshCapable.
        if (e.isMeshEnabled) {
            list.add(SettingsRootItem(
                getSetting("options_history"),
                getSetting("options_history_desc"),
                e.historyIntent,
                false
            ))
        }
        // This row is added only when platformHelper is non-null. Its text comes from the helper's
        // status and label, not from getSetting.
        e.platformHelper?.let { helper ->
            list.add(SettingsRootItem(
                helper.status,
                helper.label,
                helper.createSignInIntent(LinkSource.FROM_OPTIONS),
                false
            ))
        }
        list.add(SettingsRootItem(
            getSetting("options_about"),
            getSetting("options_about_desc"),
            e.aboutIntent,
            false
        ))
        // Each rebuild publishes one new list, so observers get a single update.
        mutableItems.value = list
    }
}
