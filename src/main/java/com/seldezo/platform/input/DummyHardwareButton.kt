package com.seldezo.platform.input

import com.seldezo.client.core.ButtonMode
import com.seldezo.platform.ptt.HardwarePttButton

/**
 * A dummy hardware button.
 */
internal class DummyHardwareButton(id: Int) : HardwarePttButton("dummyHardware",
    id.toString(),
    ButtonMode.NONE,
    true)
