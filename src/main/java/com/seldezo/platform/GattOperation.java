/*
 * Declares the four GATT actions an implementation performs for a GattRequest.
 */
package com.seldezo.platform;

public interface GattOperation
{
	boolean writeCharacteristic(GattRequest operation);
	boolean readCharacteristic(GattRequest operation);
	boolean writeDescriptor(GattRequest operation);
	boolean enableNotification(GattRequest operation);
}
