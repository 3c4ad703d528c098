/*
 * Handles GATT callbacks for the headset link and drives the operation queue held by
 * BPHeadsetImpl. On connect, the queue is cleared and refilled in a fixed order: a type-1
 * operation, six type-2 operations carrying the UUIDs that onCharacteristicRead recognises, a
 * type-4 operation on the notification UUID, and a type-6 operation. Control then passes to
 * onOperationFinished. Discovery, read and write callbacks hand control back through
 * onCharacteristicHandled. Read values are copied into fields on the service. A firmware string
 * that does not start with "2" stops the queue and disconnects.
 */
package com.rennotia.blueparrottsdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.UUID;

import com.seldezo.client.core.AppLog;

class GattCallbackHandler extends BluetoothGattCallback {

    /**
     * Shared state object; NotifyGattDisconnectTask and NotifyHeadsetFirmwareTask reach the
     * listeners through this field.
     */
    final BPHeadsetImpl service;

    GattCallbackHandler(BPHeadsetImpl service) {
        this.service = service;
    }
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(BPHeadsetImpl.TAG, "onConnectionStateChange newState is " + newState);
            // 2 is BluetoothProfile.STATE_CONNECTED, and the 0 tested below is STATE_DISCONNECTED.
            if (newState == 2) {
                // Static counter shared by every instance. It rises on each connect and falls only
                // on a disconnect that is not ignored, so status-133 disconnects leave it
                // unchanged.
                BPHeadsetImpl.connectionCount += 1;
                Log.i(BPHeadsetImpl.TAG, "Connected to GATT server. with status " + status);
                // Keeps the address of the device this GATT link belongs to.
                this.service.bdAddress = gatt.getDevice().getAddress();

                this.service.postButtonState(7);

                // clear all previously queued operations
                this.service.operationQueue.clear();

                // The queue is first-in first-out, so the operations run in the order they are
                // added here, starting with type 1 and ending with type 6.
                this.service.operationQueue.enqueue(1);

                // onCharacteristicRead maps these same six UUIDs onto mode, speedDialName,
                // appName, launchAppName, deviceName and firmwareName, in that order.
                this.service.operationQueue.enqueueWithPayload(2,  "8D2EDDE0-D55A-11E5-A6C4-0002A5D5C51B");
                this.service.operationQueue.enqueueWithPayload(2,  "A984E520-D55A-11E5-94DE-0002A5D5C51B");
                this.service.operationQueue.enqueueWithPayload(2,  "D24B6EC0-D55A-11E5-8476-0002A5D5C51B");
                this.service.operationQueue.enqueueWithPayload(2,  "C3356EE0-D55A-11E5-8C19-0002A5D5C51B");
                this.service.operationQueue.enqueueWithPayload(2,  "E068B6C0-D55A-11E5-B756-0002A5D5C51B");
                this.service.operationQueue.enqueueWithPayload(2,  "F3F8A600-D55A-11E5-89FD-0002A5D5C51B");

                // This is the UUID that onCharacteristicChanged filters on when it forwards button
                // values.
                this.service.operationQueue.enqueueWithPayload(4,  "66339E60-D55A-11E5-B7CB-0002A5D5C51B");

                this.service.operationQueue.enqueue(6);

                // Hands control to BPHeadsetImpl for the queue just built; the return then keeps
                // the disconnect branch from running.
                BPHeadsetImpl.onOperationFinished(this.service, false);
                return;
            }

            if (newState == 0) {
                // A disconnect with status 133 is only logged. There is no count change, no state
                // change and no notification, and gatt is left open.
                if (status == 133) {
                    Log.d(BPHeadsetImpl.TAG, "Status 133 - Ignoring Disconnect");
                }
                else {
                    BPHeadsetImpl.connectionCount -= 1;
                    Log.i(BPHeadsetImpl.TAG, "Disconnected from GATT server. with status " + status);

                    this.service.setConnectedState(0);
                    this.service.mainHandler.post(new NotifyGattDisconnectTask(this));
                    // Closing and then nulling gatt means that later code finds no active link;
                    // the firmware check in onCharacteristicRead calls disconnect through this
                    // field.
                    this.service.gatt.close();
                    this.service.gatt = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // 0 is BluetoothGatt.GATT_SUCCESS. On any other status the state is set to 0 and
            // onCharacteristicHandled is not called from here.
            if (status == 0) {
                // logging
                Log.d(BPHeadsetImpl.TAG, AppLog.newBuilder("onServicesDiscovered - ").append(gatt.getServices().size()).toString());
                BPHeadsetImpl.onCharacteristicHandled(this.service, "onServices Discovered");
            } else {
                this.service.setConnectedState(0);
                Log.w(BPHeadsetImpl.TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            boolean continueQueue = true;

            // The queue advances after both successful and failed reads; only the firmware check
            // below can stop it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] raw = characteristic.getValue();
                boolean hasValue = false;
                // A null or zero-length value updates no field, but the queue still advances.
                if (raw != null) {
                    if (raw.length > 0) {
                        hasValue = true;
                    }
                }

                String temp = null;
                if  (hasValue) {
                    // Bytes are decoded with the platform default charset; the same string feeds
                    // every field except mode.
                    temp = new String(raw);

                    if (characteristic.getUuid().compareTo(UUID.fromString("8D2EDDE0-D55A-11E5-A6C4-0002A5D5C51B")) == 0) {
                        // mode keeps only the first byte, as a signed value.
                        this.service.mode = raw[0];
                    } else if (characteristic.getUuid().compareTo(UUID.fromString("A984E520-D55A-11E5-94DE-0002A5D5C51B")) == 0) {
                        this.service.speedDialName = temp;

                    } else if (characteristic.getUuid().compareTo(UUID.fromString("D24B6EC0-D55A-11E5-8476-0002A5D5C51B")) == 0) {
                        this.service.appName = temp;

                    } else if (characteristic.getUuid().compareTo(UUID.fromString("C3356EE0-D55A-11E5-8C19-0002A5D5C51B")) == 0) {
                        this.service.launchAppName = temp;

                    } else if (characteristic.getUuid().compareTo(UUID.fromString("E068B6C0-D55A-11E5-B756-0002A5D5C51B")) == 0) {
                        this.service.deviceName = temp;

                    } else if (characteristic.getUuid().compareTo(UUID.fromString("F3F8A600-D55A-11E5-89FD-0002A5D5C51B")) == 0) {
                        // check firmware version
                        this.service.firmwareName = temp;
                        // Only the first character is tested: "2.1" or "20" continue, while "1.9"
                        // posts failure 8 and disconnects instead of advancing.
                        if (!temp.startsWith("2")) {
                            continueQueue = false;
                            this.service.mainHandler.post(new NotifyHeadsetFirmwareTask(this));
                            this.service.gatt.disconnect();
                        }

                    }

                }

                if (continueQueue) {
                    BPHeadsetImpl.onCharacteristicHandled(this.service, "onCharactersiticRead");
                }
            } else {
                // A failed read still advances, so one unreadable characteristic does not stall
                // the rest of the queue.
                BPHeadsetImpl.onCharacteristicHandled(this.service, "onCharactersiticRead");
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The write status is not checked; every write completion advances the queue.
            BPHeadsetImpl.onCharacteristicHandled(this.service, "onCharacteristicWrite");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // change notification
            if (characteristic.getUuid().compareTo(UUID.fromString("66339E60-D55A-11E5-B7CB-0002A5D5C51B")) == 0) {
                // 17 is BluetoothGattCharacteristic.FORMAT_UINT8, so value is the first byte read
                // as 0 to 255.
                int value = characteristic.getIntValue(17, 0);
                this.service.handleButtonEvent(value);
            }
        }

    }
