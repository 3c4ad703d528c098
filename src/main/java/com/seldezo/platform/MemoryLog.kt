/*
 * Keeps recent log lines in a memory queue whose summed line lengths stay within a bound, and
 * copies them to the Android log when enabled. writeEntry adds a level tag and the local time,
 * passes the raw text to CrashLog and appends the line; addEntry then evicts from the oldest end.
 * The bound is 64*1024 at debug level 0 and ten times that at any other level, set on the first
 * write or by setLevel.
 */
package com.seldezo.platform

import android.util.Log
import app.collections.CrashLog
import app.collections.StringUtils
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.LogSnapshot
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Locale

class MemoryLog(private val enabled: Boolean) : AppLog {
    private var size: Long = 0
    private var maxSize: Long = 0
    private var debugLevel: Int = 0

    private val debugTag = "d"
    private val infoTag = "i"
    private val errorTag = "e"
    private val entries = ArrayDeque<LogEntry>()
    private val defaultLimit = 64L * 1024

    private fun updateMaxSize() {
        // maxSize is assigned before warn because warn re-enters addEntry on the same thread,
        // where the reentrant lock lets it through. With maxSize still 0, that call would run
        // updateMaxSize again without end.
        maxSize = if (debugLevel == 0) defaultLimit else (defaultLimit * 10)
        warn("Debug level is set to $debugLevel")
        warn("Log size is set to ${maxSize / 1024} Kbytes")
    }

    private fun addEntry(s: String) {
        synchronized(entries) {
            if (maxSize == 0L) {
                updateMaxSize()
            }
            // The stored date comes from the device time base, not the calendar time in the text,
            // and getEntry filters on it.
            val entry = LogEntry(TimeUtils.getDeviceTimeBase(), s)
            entries.add(entry)
            size += entry.length.toLong()
            evictOldEntries()
        }
    }

    override fun debug(entry: String) {
        writeEntry(debugTag, entry)
    }

    override fun warn(entry: String) {
        writeEntry(infoTag, entry)
    }

    override fun getLevel(): Int {
        return debugLevel
    }

    override fun setLevel(level: Int) {
        synchronized(entries) {
            if (debugLevel != level) {
                debugLevel = level
                updateMaxSize()
                evictOldEntries()
            }
        }
    }

    private fun evictOldEntries() {
        // Example: with a bound of 65536 and a total of 65530, a new 20-character line makes
        // 65550, so the oldest lines go until the total is at most 65536. A line longer than the
        // bound is itself evicted.
        while (size > maxSize && entries.size > 0) {
            val entry = entries.remove()
            size -= entry.length.toLong()
        }
    }

    override fun error(entry: String, t: Throwable?) {
        if (t != null) {
            val description = "$entry (${t.javaClass.name}; ${t.message})"
            writeEntry(errorTag, description)
        } else writeEntry(errorTag, entry)
    }

    override fun info(entry: String) {
        if (!enabled) return
        writeEntry(debugTag, "   ***   $entry")
    }

    override fun getEntry(timeFrom: Long): LogSnapshot {
        synchronized(entries) {
            val lines =
                entries.filter { it.date >= timeFrom }.map { it.line }.toTypedArray()
            // The newest date is taken over all entries, not only the returned ones, and is 0 for
            // an empty queue.
            val maxTime = entries.maxByOrNull { it.date }?.date ?: 0L
            return LogSnapshot(maxTime, lines)
        }
    }

    private fun writeEntry(type: String, s: String) {
        CrashLog.logObject(s)

        val calendar = try {
            Calendar.getInstance()
        } catch (_: Throwable) {
            null
        }
        val display = StringBuilder("[").append(type).append("] ")
        val hour = calendar?.get(Calendar.HOUR_OF_DAY) ?: 0
        val min = calendar?.get(Calendar.MINUTE) ?: 0
        val sec = calendar?.get(Calendar.SECOND) ?: 0
        val ms = calendar?.get(Calendar.MILLISECOND) ?: 0
        val time = String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", hour, min, sec, ms)
        val entry = "[$type] $time " + StringUtils.replace(s, "\n\n", "\n")
        addEntry(entry)
        if (enabled && entry.isNotEmpty()) {
            val line = "$entry\n"
            val tag = if (AppVersion.isAppReady()) "mesh" else "lite"
            Log.i(tag, line)
        }
    }
}
