/*
 * Lets a connection get its message store and report resets and closes.
 */
package app.transport

interface ConnectionCallbacks {
    fun getHandler(): MessageStore

    fun onReset()

    fun onClosed()
}
