package com.seldezo.platform;

/**
 * How audio is routed to a Bluetooth headset: at once (IMMEDIATE), only while something is
 * played or recorded (ONDEMAND), or through the high-quality profile (HQ).
 */
public enum AudioMode {
    IMMEDIATE,
    ONDEMAND,
    HQ
}
