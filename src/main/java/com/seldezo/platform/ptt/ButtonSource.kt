/*
 * Lists the sources a button can be tied to, and builds nameMap once, mapping each constant's name
 * to that constant for lookups by string; an unknown name gives null.
 */
package com.seldezo.platform.ptt

enum class ButtonSource {
    Screen,
    Notification,
    History,
    HomeScreenWidget,
    Wearable,
    Sdk,
    Emergency,
    Hardware,
    BluetoothSPP,
    Media,
    Headset1,
    Headset2,
    Headset3,
    BluetoothLE,
    CodaWheel,
    Plantronics,
    RennoTia,
    Dellking,
    Blacklist,
    Vox,
    Overlay;

    companion object {
        // Maps each source's name to the source
        val nameMap = ButtonSource.values().map { it.name }.zip(ButtonSource.values().toList()).toMap()
    }
}
