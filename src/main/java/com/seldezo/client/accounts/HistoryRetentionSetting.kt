/*
 * Retention setting whose value also depends on the separate protectHistory config value. A server
 * setting wins; failing that, a true protectHistory forces -2; otherwise the account's own
 * retention applies. While subscribed, any change to protectHistory removes the server setting.
 * Subscription to protectHistory is reference-counted through refresh and close.
 */
package com.seldezo.client.accounts

import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.ConfigValue

class HistoryRetentionSetting(
    config: AccountConfig,
    private val accountSettings: AccountSettings,
    private val protectHistory: ConfigValue ) : IntegerAccountSetting("historyRetention", config, accountSettings), ConfigObserver {

    public override val account: Account
        get() = accountSettings

    override val localValue: Int
        get() = accountSettings.getHistoryRetention()

    override fun applyValue(value: Any?) {
        accountSettings.setHistoryRetention((value as Number).toInt())
    }

    /**
     * Also true when protectHistory is on, even with no server setting. protectHistory.value must
     * be a Boolean, or the cast throws.
     */
    override fun hasValue(): Boolean {
        return super.hasValue() || (protectHistory.value as Boolean)
    }


    override fun onChanged() {
        config.removeSetting(name)
    }

    override var value: Any?
        set(value) = writeValue(value)
        get() {
            if (config.hasSetting(name)) {
                return serverValue
            }
            // Protected history overrides the account's own retention
            if (protectHistory.value as Boolean) {
                return -2
            }
            return localValue
        }

    override fun isDefined(): Boolean = true

    /**
     * Compares against the local retention, not the reported value. Example: with protectHistory
     * on and a local value of 30, writing 30 does nothing, while writing -2 stores -2 and drops
     * the server setting.
     */
    private fun writeValue(value: Any?) {
        val newValue = (value as Number).toInt()
        if (newValue != localValue) {
            accountSettings.setHistoryRetention(newValue)
            config.removeSetting(name)
        }
    }

    override val serverValue: Int
        get() = (config.getSetting(name, default) as Int?) ?: default


    override fun reset() { }

    /**
     * The first refresh subscribes and later ones only count. Example: refresh, refresh, close
     * leaves the subscription in place with a count of 1.
     */
    override fun refresh() {
        observerCount++
        if (observerCount == 1) {
            protectHistory.addObserver(this)
        }
    }

    /**
     * Unsubscribes only when the count falls to exactly 0.
     */
    override fun close() {
        observerCount--
        if (observerCount == 0) {
            protectHistory.removeObserver(this)
        }
    }
    private var observerCount = 0

}
