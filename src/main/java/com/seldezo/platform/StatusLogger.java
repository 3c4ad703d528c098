package com.seldezo.platform;

/** Listens to the events of Bluetooth audio accessories that the audio router passes on. */
public interface StatusLogger {
    /** An accessory event: name of the device, source of the event and its code. */
    void logEvent(String name, String source, int code);

    /** A button of an accessory went down (pressed) or up; counter is the button's state count. */
    void logEventWithDetails(String source, String name, boolean pressed, int counter);
}
