/*
 * Log sink whose text, when non-null, marks the tracked UI as not visible.
 */
package app.ui.mode

interface TextLog {

    fun logInfo(info: String)

    fun logWarning(warning: String)

    fun logError(error: Throwable)

    var text: String?
}
