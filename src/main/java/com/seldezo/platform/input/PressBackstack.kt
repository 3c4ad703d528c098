/*
 * Keeps the most recent key presses in one shared list, instance, which is the only object built
 * with the private constructor here. pushEvent appends a press, keeps at most 12, and can schedule
 * a background timer whose task prunes presses older than 800 ms and then stops that timer.
 * isHandlingPress reads the list to tell whether the latest handled key-down came after the latest
 * unhandled event. The MutableList methods delegate straight to presses; only pushEvent,
 * removeExpired and isHandlingPress lock the object.
 */
package com.seldezo.platform.input

import android.os.SystemClock
import com.seldezo.platform.timer.BackgroundTimer
import java.util.LinkedList

/**
 * A list of key press-events.
 */
class PressBackstack private constructor() : KeyEventStack, MutableList<KeyEventWrapper> {
    private val presses = LinkedList<KeyEventWrapper>()

    override fun add(index: Int, element: KeyEventWrapper) {
        presses.add(index, element)
    }

    override fun contains(element: KeyEventWrapper) = presses.contains(element)

    override fun get(index: Int) = presses[index]

    override fun indexOf(element: KeyEventWrapper) = presses.indexOf(element)

    override fun lastIndexOf(element: KeyEventWrapper) = presses.lastIndexOf(element)

    override fun removeAt(index: Int) = presses.removeAt(index)

    override operator fun set(index: Int, element: KeyEventWrapper) = presses.set(index, element)

    override val size get() = presses.size

    /**
     * Prints every press but the last with a trailing comma and newline, then the last one and the
     * closing bracket. For example, presses A and B print as an opening bracket, A with a comma,
     * B, and a closing bracket, each on its own line.
     */
    override fun toString(): String = when {
        isEmpty() -> "Empty"
        else -> {
            val builder = StringBuilder("[\n")
            for (press in subList(0, size - 1)) {
                builder.append("$press,\n")
            }
            builder.append("${presses[size - 1]}\n]").toString()
        }
    }

    /**
     * Adding a 13th press removes index 0, the oldest, so the list never holds more than 12 after
     * a push. Each push with scheduleCheck starts its own new timer.
     */
    override fun pushEvent(press: KeyEventWrapper, scheduleCheck: Boolean) {
        synchronized(this) {
            instance.add(press)

            // Limit the backstack's size.
            if (instance.size > 12) {
                instance.removeAt(0)
            }

            if (scheduleCheck) {
                // Schedule the backstack to be pruned after the press timeout.
                BackgroundTimer().apply {
                    schedule(PRESS_TIMEOUT_MS,
                        BackstackPruneTask(this),
                        TAG_PRUNE)
                }
            }
        }
    }

    /**
     * Removes presses older than the press timeout.
     */
    private fun removeExpired() {
        synchronized(this) {
            // A KeyEvent's eventTime uses the same uptimeMillis clock. With current at 5000, a
            // press at 4100 (age 900) is removed, while one at 4200 (age exactly 800) stays.
            val current = SystemClock.uptimeMillis()
            instance.removeAll { current - it.event.eventTime > PRESS_TIMEOUT_MS }
        }
    }

    override fun remove(element: KeyEventWrapper) = presses.remove(element)

    override fun add(element: KeyEventWrapper) = presses.add(element)

    override fun addAll(index: Int, elements: Collection<KeyEventWrapper>): Boolean =
        presses.addAll(index, elements)

    override fun addAll(elements: Collection<KeyEventWrapper>) = presses.addAll(elements)

    override fun clear() {
        presses.clear()
    }

    override fun containsAll(elements: Collection<KeyEventWrapper>) = presses.containsAll(elements)

    override fun isEmpty() = presses.isEmpty()

    override fun iterator() = presses.iterator()

    override fun listIterator() = presses.listIterator()

    override fun listIterator(index: Int) = presses.listIterator(index)

    override fun removeAll(elements: Collection<KeyEventWrapper>): Boolean =
        presses.removeAll(elements)


    override fun retainAll(elements: Collection<KeyEventWrapper>): Boolean =
        presses.retainAll(elements)

    override fun subList(fromIndex: Int, toIndex: Int) = presses.subList(fromIndex, toIndex)

    override fun isHandlingPress(): Boolean {
        synchronized(this) {
            // Action 0 is KeyEvent.ACTION_DOWN. indexOfLast gives -1 when nothing matches, so an
            // empty list gives false. A handled down at index 5 with the last NOT_HANDLED at index
            // 3 gives true.
            val pressIndexA = instance.indexOfLast {
                it.event.action == 0 && it.result == KeyHandleResult.HANDLED
            }

            val pressIndexB = instance.indexOfLast {
                it.result == KeyHandleResult.NOT_HANDLED
            }

            return pressIndexA > pressIndexB
        }
    }

    companion object {
        private const val PRESS_TIMEOUT_MS = 800L

        private const val TAG_PRUNE = "prune_backstack"

        val instance = PressBackstack()

        fun prune(d: PressBackstack) = d.removeExpired()
    }
}
