/*
 * Config observer that calls enforceRetention only when the retention hours differ from the last
 * value seen. It starts from the value read at construction.
 */
package app.history

import com.seldezo.client.core.ConfigObserver

internal class PolicyListener(private val policy: HistoryRetentionPolicy) : ConfigObserver {
    private var lastRetentionHours = policy.getMaxAgeHours().value as Int

    override fun onChanged() {
        val hours = policy.getMaxAgeHours().value as Int
        if (hours == lastRetentionHours) return
        lastRetentionHours = hours
        policy.enforceRetention()
    }
}
