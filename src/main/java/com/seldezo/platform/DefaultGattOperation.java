/*
 * Carries out characteristic reads and writes and notification setup on the BluetoothGatt and
 * characteristic held by each GattRequest. enableNotification works in two steps that must run in
 * this order: it registers the characteristic for notifications locally, then sets and writes its
 * configuration descriptor. Each failing step logs the device address, name and characteristic
 * UUID and returns false. True is returned only when every step was accepted.
 */
package com.seldezo.platform;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.seldezo.client.core.Logger;

class DefaultGattOperation implements GattOperation {
	// GattOperation

	@Override
	public boolean writeCharacteristic(final GattRequest operation) {
		// Selects the acknowledged default write type before writing.
		operation.getCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		return operation.getGatt().writeCharacteristic(operation.getCharacteristic());
	}

	@Override
	public boolean readCharacteristic(final GattRequest operation) {
		// True means Android accepted the read request; the value that was read is not part of
		// this result.
		return operation.getGatt().readCharacteristic(operation.getCharacteristic());
	}

	@Override
	public boolean writeDescriptor(final GattRequest operation) {
		throw new NullPointerException();
	}

	@Override
	public boolean enableNotification(final GattRequest operation) {
		// isEnabled selects enabling or disabling. This call changes only local delivery; the
		// descriptor write below is what tells the remote device.
		final boolean registered = operation.getGatt().setCharacteristicNotification(
				operation.getCharacteristic(),
				operation.isEnabled());
		if (!registered) {
			Logger.logWarning(new StringBuilder("(BLE) Failed to register for Gatt notifications; MAC Address = ")
					.append(operation.getGatt().getDevice().getAddress())
					.append("; name = ")
					.append(operation.getGatt().getDevice().getName())
					.append("; characteristic = ")
					.append(operation.getCharacteristic().getUuid().toString()).toString());
			return false;
		}

		// If the characteristic lacks this descriptor, the method returns false but the local
		// registration made above stays in place.
		final BluetoothGattDescriptor descriptor = operation.getCharacteristic().getDescriptor(
				BleAdvertisementParser.CONFIGURATION_DESCRIPTOR);
		if (descriptor == null) {
			Logger.logWarning(new StringBuilder("(BLE) Failed to register for Gatt notification (null descriptor); MAC Address = ")
					.append(operation.getGatt().getDevice().getAddress())
					.append("; name = ")
					.append(operation.getGatt().getDevice().getName())
					.append("; characteristic = ")
					.append(operation.getCharacteristic().getUuid().toString()).toString());
			return false;
		}

		// Disabling writes the disable value. Otherwise notify wins when the characteristic
		// supports both. If it supports neither, the descriptor is written with whatever value
		// it already holds.
		if (!operation.isEnabled()) {
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		} else if (GattUtils.hasNotifyProperty(operation.getCharacteristic())) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else if ((operation.getCharacteristic().getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		}

		// A true result means the write was started, so the success log below records a requested
		// registration, not one the device has confirmed.
		final boolean descriptorWritten = operation.getGatt().writeDescriptor(descriptor);
		if (!descriptorWritten) {
			Logger.logWarning(new StringBuilder("(BLE) Failed to write notification descriptor; MAC Address = ")
					.append(operation.getGatt().getDevice().getAddress())
					.append("; name = ")
					.append(operation.getGatt().getDevice().getName())
					.append("; characteristic = ")
					.append(operation.getCharacteristic().getUuid().toString())
					.append("; descriptor = ")
					.append(descriptor.getUuid().toString()).toString());
			return false;
		}

		Logger.logInfo(new StringBuilder("(BLE) Registered for Gatt notifications; MAC Address = ")
				.append(operation.getGatt().getDevice().getAddress())
				.append("; name = ")
				.append(operation.getGatt().getDevice().getName())
				.append("; characteristic = ")
				.append(operation.getCharacteristic().getUuid().toString()).toString());
		return true;
	}

	DefaultGattOperation(GattConnection connection) {
	}
}
