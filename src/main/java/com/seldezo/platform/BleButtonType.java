package com.seldezo.platform;

/**
 * How a BLE button reports presses: held while pressed (Normal), one press per talk (Toggle), or
 * a special key (SOS and the like).
 */
public enum BleButtonType {
    Normal,
    Toggle,
    Special
}
