package com.seldezo.platform

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import app.shared.wake.WakeOptions
import com.seldezo.client.core.WakeTask

/**
 * Wakes the device for scheduled wake tasks with the alarm manager (elapsed realtime, wake-up
 * alarms; exact ones when the options ask for it). Each task fires after its interval and is then
 * armed again, until it is cancelled. A wake holds a short wake lock while the task runs.
 */
class WakeManager(private val context: Context) {
    private val tasks = LinkedHashMap<Int, Pair<WakeTask, WakeOptions>>()
    private var nextId = 1
    private var receiver: BroadcastReceiver? = null

    private val action: String
        get() = context.packageName + ".WAKE"

    @Synchronized
    fun schedule(task: WakeTask, options: WakeOptions) {
        val id = idOf(task) ?: nextId++
        tasks[id] = Pair(task, options)
        arm(id, task, options)
    }

    /** Arms every scheduled task again with its current interval. */
    @Synchronized
    fun reschedule() {
        for ((id, entry) in tasks) {
            arm(id, entry.first, entry.second)
        }
    }

    @Synchronized
    fun cancel(task: WakeTask) {
        val id = idOf(task) ?: return
        tasks.remove(id)
        alarms()?.cancel(pendingIntent(id))
        if (tasks.isEmpty()) {
            unregister()
        }
    }

    /** The task runs outside this object's lock, since its listener may cancel it. */
    private fun onWake(id: Int) {
        val entry = synchronized(this) { tasks[id] } ?: return
        PowerManagerImpl.getInstance().acquireWakeLock("wake task")
        entry.first.run()
        synchronized(this) {
            if (tasks[id] === entry) {
                arm(id, entry.first, entry.second)
            }
        }
    }

    private fun idOf(task: WakeTask): Int? = tasks.entries.firstOrNull { it.value.first === task }?.key

    private fun arm(id: Int, task: WakeTask, options: WakeOptions) {
        val alarms = alarms() ?: return
        register()
        val at = SystemClock.elapsedRealtime() + task.getInterval()
        val intent = pendingIntent(id)
        try {
            when {
                options.exact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                    alarms.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent)
                options.exact -> alarms.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                    alarms.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent)
                else -> alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent)
            }
        } catch (e: SecurityException) {
            // Exact alarms need a permission from Android 12 on; an inexact alarm wakes later.
            alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent)
        }
    }

    private fun alarms(): AlarmManager? = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

    private fun pendingIntent(id: Int): PendingIntent {
        val intent = Intent(action).setPackage(context.packageName).putExtra(EXTRA_ID, id)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        return PendingIntent.getBroadcast(context, id, intent, flags)
    }

    private fun register() {
        if (receiver != null) return
        val made = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                onWake(intent?.getIntExtra(EXTRA_ID, 0) ?: 0)
            }
        }
        val filter = IntentFilter(action)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(made, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(made, filter)
        }
        receiver = made
    }

    private fun unregister() {
        val current = receiver ?: return
        receiver = null
        try {
            context.unregisterReceiver(current)
        } catch (e: IllegalArgumentException) {
        }
    }

    companion object {
        private const val EXTRA_ID = "com.seldezo.wakeId"
    }
}
