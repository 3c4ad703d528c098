/*
 * Callbacks for reporting a discovered device value, dimensions, a label, and the clearing of a
 * named entry.
 */
package com.seldezo.platform;

public interface ValueSink {
    void onDeviceDiscovered(String key, String value);

    void setDimensions(int width, int height);

    void setLabel(String text);

    void clearEntry(String name);
}
