package com.seldezo.platform.accessories

import com.seldezo.platform.ptt.ApttButton
import com.seldezo.platform.ptt.ProfiledButton

/**
 * A Bluetooth SPP PTT accessory is the SPP button the buttons store keeps for it
 * ([ProfiledButton.create] picks the device profile by name).
 */
typealias SppDevice = ProfiledButton

/** An SPP accessory with channel keys (next/previous channel, codes 3 and 4): the APTT device. */
typealias SppChannelDevice = ApttButton
