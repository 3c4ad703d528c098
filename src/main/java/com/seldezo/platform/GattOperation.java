package com.seldezo.platform;

/**
 * Each method takes a GattRequest that supplies the connection and characteristic, and returns a
 * success flag.
 */
public interface GattOperation
{
	boolean writeCharacteristic2(GattRequest operation);
	boolean readCharacteristic2(GattRequest operation);
	boolean writeDescriptor2(GattRequest operation);
	boolean enableNotification(GattRequest operation);
}
