package com.seldezo.core.bluetooth

/** Events of Bluetooth accessories: SPP buttons, headset audio requests and media keys. */
interface BluetoothEventListener {
    fun onSppDisconnected(address: String?, name: String?)

    fun onSppStateChanged(address: String?, name: String?, state: Int)

    fun onSppButton(address: String?, name: String?, pressed: Boolean, code: Int)

    fun onPttReleaseDelayed()

    fun onAudioRequest()

    fun onMediaKey(previousState: Int, state: Int)
}
