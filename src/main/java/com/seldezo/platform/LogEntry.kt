/*
 * Holds one log line with its time. Equality and hash use both, and length caches the character
 * count that MemoryLog sums against its bound.
 */
package com.seldezo.platform

class LogEntry(val date: Long, val line: String) {
    val length = line.length
    override fun equals(other: Any?): Boolean {
        return (this === other) ||
                (other is LogEntry &&
                        date == other.date &&
                        line == other.line)
    }

    override fun hashCode(): Int {
        return date.hashCode() * 31 + line.hashCode()
    }

    override fun toString(): String {
        return "LogEntry(date=$date, line=$line)"
    }
}
