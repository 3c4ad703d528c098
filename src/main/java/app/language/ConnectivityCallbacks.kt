package app.language

/**
 * Told when the device's network connectivity is lost and when it comes back (the application
 * shows and clears its no-connection state from these).
 */
interface ConnectivityCallbacks {
    fun onConnected()

    fun onDisconnected()
}
