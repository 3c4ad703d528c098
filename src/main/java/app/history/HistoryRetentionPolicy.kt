package app.history

import app.collections.TimerService
import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.Dispatcher
import com.seldezo.platform.TimeUtils
import java.util.concurrent.TimeUnit

/** Enforces the history retention setting periodically and when the setting changes. */
class HistoryRetentionPolicy(
    private val runner: Dispatcher,
    private val powerManager: TimerService,
    private val maxAgeHours: ConfigValue,
    internal val history: HistoryStore?,
    private val retentionMillis: Long = 3600000
) : RetentionPolicy {

    /** Timer job used for the next retention sweep. */
    private var timerId: Long? = null

    /** Observer that reacts when the configured retention value changes. */
    private val policyListener: PolicyListener = PolicyListener(this)

    /**
     * Registered at construction, so unregisterPolicyListener must be called to drop it.
     */
    init {
        this.maxAgeHours.addObserver(this.policyListener)
    }

    /** Stops observing configuration changes. */
    fun unregisterPolicyListener() {
        this.maxAgeHours.removeObserver(this.policyListener)
    }

    /** Returns the current retention setting. */
    fun getMaxAgeHours(): ConfigValue = this.maxAgeHours

    /** Schedules the next retention sweep and runs a cleanup check right away. */
    fun scheduleEnforcement() {
        synchronized(this) {
            val j = this.timerId
            if (j != null) {
                this.powerManager.cancel(j)
            }
            // Cancelling first keeps at most one pending sweep. The default retentionMillis of
            // 3,600,000 is one hour.
            this.timerId = this.powerManager.schedule(this.retentionMillis, RetentionCheckTask(this), "Enforce history retention")
        }
        // Runs outside the lock. Passing false keeps enforceRetention from scheduling again, so
        // the two calls don't recurse.
        enforceRetention(null, false, null)
    }

    /** Cancels any pending retention sweep. */
    fun cancelEnforcement() {
        synchronized(this) {
            val j = this.timerId
            if (j != null) {
                this.powerManager.cancel(j)
            }
            this.timerId = null
        }
    }

    /** Posts cleanup work when the retention period requires it; returns whether work was posted. */
    fun enforceRetention(hours: Int? = null, clearEnforcement: Boolean = true, postTask: Runnable? = null): Boolean {
        // A configured 0 with no explicit hours stops sweeps and posts a full trim, unless the
        // store reports count 0.
        val effectiveHours = if (hours == null && this.maxAgeHours.value as Int == 0) {
            cancelEnforcement()
            this.history?.let {
                if (it.count == 0) {
                    return false
                }
            }
            runner.post(TrimHistoryTask(this))
            return true
        } else {
            hours ?: (this.maxAgeHours.value as Int)
        }

        // -2 and -1 turn time-based trimming off and cancel the sweep timer. Legacy enabled
        // history migrates to -2.
        if (effectiveHours == -2 || effectiveHours == -1) {
            cancelEnforcement()
            return false
        }
        // With no pending timer, this starts one and then does the check below with the given
        // hours and task.
        if (this.timerId == null && clearEnforcement) {
            synchronized(this) {
                if (this.timerId == null) {
                    this.timerId = this.powerManager.schedule(this.retentionMillis, RetentionCheckTask(this), "Enforce history retention")
                }
            }
        }

        // Example: 24 hours at now = 100,000,000 ms gives cutoff 100,000,000 - 86,400,000 =
        // 13,600,000 ms.
        val ms = TimeUtils.getDeviceTimeBase() - TimeUnit.MILLISECONDS.convert(effectiveHours.toLong(), TimeUnit.HOURS)
        val h = this.history
        // Nothing is posted without a store or without entries older than the cutoff.
        if (h == null || !h.hasEntriesBefore(ms)) {
            return false
        }
        runner.post(TrimBeforeTask(this, ms, postTask))
        return true
    }

    override fun hasEntriesOlderThan(hours: Int): Boolean {
        val ms = TimeUtils.getDeviceTimeBase() - TimeUnit.MILLISECONDS.convert(hours.toLong(), TimeUnit.HOURS)
        val h = this.history
        return h != null && h.hasEntriesBefore(ms)
    }

    override fun isEnabled(): Boolean = this.maxAgeHours.hasValue()
}
