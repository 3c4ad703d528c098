/*
 * Lists four GATT operation kinds: characteristic read and write, descriptor write, notification
 * enabling.
 */
package com.seldezo.platform;

public enum GattOperationType
{
	READ_CHARACTERISTIC,
	WRITE_CHARACTERISTIC,
	WRITE_DESCRIPTOR,
	ENABLE_NOTIFICATION
}
