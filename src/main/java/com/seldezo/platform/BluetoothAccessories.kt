package com.seldezo.platform

import android.bluetooth.BluetoothAdapter
import com.seldezo.core.bluetooth.BluetoothAdapterListener
import com.seldezo.core.bluetooth.BluetoothEventListener

/**
 * The app's Bluetooth accessories as the application follows them (AppServices.bluetooth(), null
 * on a device without Bluetooth):
 * - SPP PTT buttons: their connection states and button presses, which the audio router hears from
 *   the SPP manager (StatusLogger), go to BluetoothEventListener.onSppStateChanged/onSppButton;
 * - BLE PTT buttons: the BLE controller's adapter state changes go to onMediaKey(old, new), a
 *   connected button (its services are being discovered) to BluetoothAdapterListener
 *   .onBluetoothConnected, a connection lost without being asked for to onSppDisconnected, a
 *   scanned device to onDeviceUpdated.
 * When the adapter comes on the paired buttons are read again (the SPP ones reconnect); when it
 * turns off the SPP connections are closed.
 */
class BluetoothAccessories(private val adapter: BluetoothAdapter) {
    private val registered = HashSet<Any>()

    /** Hands the accessories' events to listener (a BluetoothEventListener and/or BluetoothAdapterListener); once per listener. */
    fun register(listener: Any) {
        synchronized(registered) {
            if (!registered.add(listener)) return
        }
        val events = listener as? BluetoothEventListener
        val adapterEvents = listener as? BluetoothAdapterListener
        if (events != null) {
            com.seldezo.client.core.Analytics.getAudio()?.setFilter(object : StatusLogger {
                // The router passes the device's address first, then its name (BluetoothEventHandler).
                override fun logEvent(name: String?, source: String?, code: Int) {
                    events.onSppStateChanged(name, source, code)
                }

                override fun logEventWithDetails(source: String?, name: String?, pressed: Boolean, counter: Int) {
                    events.onSppButton(source, name, pressed, counter)
                }
            })
        }
        AppGlobals.getBleButtonController()?.addConnectionListener(object : ValueSink {
            override fun onDeviceDiscovered(key: String?, value: String?) {
                adapterEvents?.onDeviceUpdated(key, value)
            }

            override fun setDimensions(width: Int, height: Int) {
                events?.onMediaKey(width, height)
            }

            override fun setLabel(text: String?) {
                events?.onSppDisconnected(text, null)
            }

            override fun clearEntry(name: String?) {
                adapterEvents?.onBluetoothConnected(name, null)
            }
        })
    }

    /** Bluetooth is switched on. */
    fun isEnabled(): Boolean = adapter.isEnabled

    /**
     * Whether a connected accessory takes a language pack (voice prompts or texts in the user's
     * language): none of the accessories the app drives (SPP and BLE buttons, headsets) does.
     */
    fun supportsLanguage(): Boolean = false

    /** The language pack of the user's language, loaded for accessories that take one (none so far). */
    fun setLanguagePack(language: String, pack: String) {
        AppServices.logger().info("(BT) Language pack $language loaded (${pack.length} chars), no accessory takes it")
    }

    /** The adapter came on: the paired buttons are read again, which reconnects the SPP ones. */
    fun onAdapterOn() {
        AppServices.accessories().update(null)
    }

    /** The adapter is turning off: the SPP button connections are closed. */
    fun onAdapterTurningOff() {
        AppServices.getButtonService().release()
    }
}
