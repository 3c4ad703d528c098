package com.seldezo.client.core

import android.content.Context
import android.widget.Toast
import app.collections.Counter
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.AppServices
import com.seldezo.ui.SeldezoActivityBase
import com.seldezo.ui.SeldezoBase

/**
 * Logging sink with an adjustable level.
 */
interface AppLog {
    fun getEntry(time: Long): LogSnapshot

    fun setLevel(level: Int)

    fun info(text: String)

    fun error(text: String, error: Throwable?)

    /** An error without an exception (the screens' form). */
    fun error(text: String) = error(text, null)

    fun debug(text: String)

    fun warn(text: String)

    fun getLevel(): Int

    // Shorthands the app's classes use on the log sink.

    fun logInfo(text: String?) = info(text ?: "")

    fun logEntry(text: String?) = info(text ?: "")

    fun log(text: String?) = info(text ?: "")

    /** An error line when an exception is given, else an info line. */
    fun log(text: String?, t: Throwable?) = if (t != null) error(text ?: "", t) else info(text ?: "")

    fun logEvent(text: String?) = info(text ?: "")

    fun logEvent(text: String?, t: Throwable?) = log(text, t)

    fun logDebug(text: String?) = debug(text ?: "")

    fun logWarning(text: String?) = warn(text ?: "")

    fun logError(text: String?) = error(text ?: "", null)

    fun logError(text: String?, t: Throwable?) = error(text ?: "", t)

    fun logException(text: String?, t: Throwable?) = error(text ?: "", t)

    /**
     * Static helpers used all over the app: log lines written to the app's log sink
     * (AppGlobals.getFileStore()), string/StringBuilder building for log texts and JSON commands,
     * client events by code, menu id lists, short toasts and the current contact store.
     *
     * The log helpers take (text, tag, text[, error]); the tag is always "entry" and is not
     * written.
     */
    companion object {
        private fun sink(): AppLog? = AppGlobals.getFileStore()

        // ------------------------------------------------------------ log lines

        @JvmStatic
        fun logError(text: String?, tag: String?, entry: String?, error: Throwable?) {
            sink()?.error(entry ?: text ?: "", error)
        }

        @JvmStatic
        fun error(text: String?, tag: String?, entry: String?, error: Throwable?) = logError(text, tag, entry, error)

        @JvmStatic
        fun logException(text: String?, tag: String?, entry: String?, error: Throwable?) = logError(text, tag, entry, error)

        @JvmStatic
        fun log(text: String?, tag: String?, entry: String?, error: Throwable?) = logError(text, tag, entry, error)

        @JvmStatic
        fun logEvent(text: String?, tag: String?, entry: String?, error: Throwable?) = logError(text, tag, entry, error)

        @JvmStatic
        fun info(text: String?, tag: String?, entry: String?) {
            sink()?.info(entry ?: text ?: "")
        }

        @JvmStatic
        fun log(text: String?, tag: String?, entry: String?) = info(text, tag, entry)

        @JvmStatic
        fun logInfo(text: String?, tag: String?, entry: String?) = info(text, tag, entry)

        @JvmStatic
        fun logEntry(text: String?, tag: String?, entry: String?) = info(text, tag, entry)

        @JvmStatic
        fun logMessage(text: String?, tag: String?, entry: String?) = info(text, tag, entry)

        @JvmStatic
        fun logEvent(text: String?, tag: String?, entry: String?) = info(text, tag, entry)

        /** An error line without an exception. */
        @JvmStatic
        fun logFailure(text: String?, tag: String?, entry: String?) = logError(text, tag, entry, null)

        @JvmStatic
        fun checkAndLog(text: String?, tag: String?, entry: String?) = info(text, tag, entry)

        @JvmStatic
        fun checkAndLogError(text: String?, tag: String?, entry: String?, error: Throwable?) = logError(text, tag, entry, error)

        @JvmStatic
        fun debug(text: String?, tag: String?, entry: String?) {
            sink()?.debug(entry ?: text ?: "")
        }

        @JvmStatic
        fun logDebug(text: String?, tag: String?, entry: String?) = debug(text, tag, entry)

        /** An analytics-style event name, written to the log. */
        @JvmStatic
        fun logEvent(name: String?, context: Any?) {
            sink()?.info("(EVENT) " + name)
        }

        /** Appends target and suffix to the builder and writes the line to the log. */
        @JvmStatic
        fun log(builder: StringBuilder, target: Any?, suffix: String?) {
            builder.append(target).append(suffix)
            sink()?.info(builder.toString())
        }

        @JvmStatic
        fun appendAndLog(builder: StringBuilder, target: Any?, suffix: String?) = log(builder, target, suffix)

        @JvmStatic
        fun logTarget(builder: StringBuilder, target: Any?, suffix: String?) = log(builder, target, suffix)

        /**
         * The class and message of error and each of its causes, joined by separator and appended
         * to builder. Returns the text.
         */
        @JvmStatic
        fun describe(error: Throwable?, builder: StringBuilder, separator: String?): String {
            var t = error
            var first = true
            while (t != null) {
                if (!first) {
                    builder.append(separator)
                }
                first = false
                builder.append(t.javaClass.name)
                val m = t.message
                if (m != null) {
                    builder.append(": ").append(m)
                }
                t = if (t.cause === t) null else t.cause
            }
            return builder.toString()
        }

        @JvmStatic
        fun describeError(error: Throwable?, builder: StringBuilder, separator: String?) = describe(error, builder, separator)

        @JvmStatic
        fun reflectThrowable(error: Throwable?, builder: StringBuilder, separator: String?) = describe(error, builder, separator)

        // ------------------------------------------------------------ strings and builders

        /**
         * The parts joined into one string. When the first part is a StringBuilder the others are
         * appended to it.
         */
        @JvmStatic
        fun concat(vararg parts: Any?): String {
            val first = if (parts.isNotEmpty()) parts[0] else null
            val sb = if (first is StringBuilder) first else StringBuilder().append(if (parts.isNotEmpty()) first else "")
            for (i in 1 until parts.size) {
                sb.append(parts[i])
            }
            return sb.toString()
        }

        @JvmStatic
        fun concatText(text: String?, suffix: String?): String = concat(text, suffix)

        @JvmStatic
        fun concatInt(text: String?, value: Int): String = concat(text, value)

        @JvmStatic
        fun concatNumber(text: String?, value: Long): String = concat(text, value)

        @JvmStatic
        fun concatNumberText(text: String?, value: Long, suffix: String?): String = concat(text, value, suffix)

        /** A new builder holding the parts. */
        @JvmStatic
        fun newBuilder(vararg parts: Any?): StringBuilder {
            val sb = StringBuilder()
            for (p in parts) {
                sb.append(p)
            }
            return sb
        }

        @JvmStatic
        fun builder(vararg parts: Any?): StringBuilder = newBuilder(*parts)

        @JvmStatic
        fun startBuilder(text: String?): StringBuilder = newBuilder(text)

        @JvmStatic
        fun newStringBuilder(text: String?): StringBuilder = newBuilder(text)

        @JvmStatic
        fun createBuilder(text: String?): StringBuilder = newBuilder(text)

        @JvmStatic
        fun begin(text: String?): StringBuilder = newBuilder(text)

        @JvmStatic
        fun buildPath(text: String?): StringBuilder = newBuilder(text)

        @JvmStatic
        fun prefix(text: String?): StringBuilder = newBuilder(text)

        @JvmStatic
        fun startPath(text: String?): StringBuilder = newBuilder(text)

        @JvmStatic
        fun beginField(vararg parts: Any?): StringBuilder = newBuilder(*parts)

        @JvmStatic
        fun joinToBuilder(vararg parts: Any?): StringBuilder = newBuilder(*parts)

        @JvmStatic
        fun builderOf(vararg parts: Any?): StringBuilder = newBuilder(*parts)

        @JvmStatic
        fun newBuilderOf(vararg parts: Any?): StringBuilder = newBuilder(*parts)

        /** Appends the parts to builder and returns it. */
        @JvmStatic
        fun appendAll(builder: StringBuilder, vararg parts: Any?): StringBuilder {
            for (p in parts) {
                builder.append(p)
            }
            return builder
        }

        @JvmStatic
        fun appendStrings(builder: StringBuilder, vararg parts: Any?): StringBuilder = appendAll(builder, *parts)

        @JvmStatic
        fun appendParts(builder: StringBuilder, vararg parts: Any?): StringBuilder = appendAll(builder, *parts)

        @JvmStatic
        fun appendThree(builder: StringBuilder, a: Any?, b: Any?, c: Any?): StringBuilder = appendAll(builder, a, b, c)

        @JvmStatic
        fun appendFour(builder: StringBuilder, a: Any?, b: Any?, c: Any?, d: Any?): StringBuilder = appendAll(builder, a, b, c, d)

        @JvmStatic
        fun concatBuilder(vararg parts: Any?): StringBuilder = newBuilder(*parts)

        /** Appends suffix and returns the whole text as UTF-8 bytes. */
        @JvmStatic
        fun toBytes(builder: StringBuilder, suffix: String?): ByteArray =
            builder.append(suffix).toString().toByteArray(Charsets.UTF_8)

        @JvmStatic
        fun finishBytes(builder: StringBuilder, suffix: String?): ByteArray = toBytes(builder, suffix)

        @JvmStatic
        fun finishToBytes(builder: StringBuilder, suffix: String?): ByteArray = toBytes(builder, suffix)

        @JvmStatic
        fun appendToBytes(builder: StringBuilder, suffix: String?): ByteArray = toBytes(builder, suffix)

        // ------------------------------------------------------------ menus

        /** Adds a menu entry: a Counter holding the menu item id. */
        @JvmStatic
        fun addMenuItem(id: Int, items: MutableList<Counter>) {
            items.add(Counter(id))
        }

        @JvmStatic
        fun addItem(id: Int, items: MutableList<Counter>) = addMenuItem(id, items)

        /** Adds a menu item id to a plain id list. */
        @JvmStatic
        fun addInteger(id: Int, items: MutableList<Int>) {
            items.add(id)
        }

        // ------------------------------------------------------------ client events

        /** Passes event code to the client session's listeners. */
        @JvmStatic
        fun postEvent(code: Int, session: ClientSession?) {
            session?.onEvent(Event(code))
        }

        @JvmStatic
        fun notifyListeners(code: Int, session: ClientSession?) = postEvent(code, session)

        @JvmStatic
        fun post(code: Int, session: ClientSession?) = postEvent(code, session)

        @JvmStatic
        fun notifyEvent(code: Int, session: ClientSession?) = postEvent(code, session)

        @JvmStatic
        fun sendEvent(code: Int, session: ClientSession?) = postEvent(code, session)

        @JvmStatic
        fun log(code: Int, session: ClientSession?) = postEvent(code, session)

        /** An analytics event with one property. */
        @JvmStatic
        fun createEvent(name: String, key: String, value: Any?): BasicAnalyticsEvent =
            BasicAnalyticsEvent(name).putProperty(key, value)

        // ------------------------------------------------------------ toasts

        /** Shows the translation of key as a toast over the given activity. */
        @JvmStatic
        fun showToast(key: String, activity: Any?) {
            val text: CharSequence = AppServices.getStrings().get(key)
            if (activity is SeldezoActivityBase) {
                activity.showToast(text)
            } else if (activity is Context) {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun showError(key: String, activity: Any?) = showToast(key, activity)

        @JvmStatic
        fun logError(key: String, activity: Any?) = showToast(key, activity)

        // ------------------------------------------------------------ contacts

        /** The contact store of the current client session. */
        @JvmStatic
        fun getContactStore() = SeldezoBase.getInstance().getClient().getContactStore()

        @JvmStatic
        fun getInstance() = getContactStore()

        @JvmStatic
        fun getContactDirectory() = getContactStore()

        @JvmStatic
        fun getContacts() = getContactStore()

        @JvmStatic
        fun currentContactStore() = getContactStore()

        @JvmStatic
        fun getContactList() = getContactStore()
    }
}
