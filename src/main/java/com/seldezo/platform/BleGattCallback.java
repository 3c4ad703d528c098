/*
 * Turns GATT events from BLE push-to-talk buttons into ButtonEvents for the current PttInput, and
 * keeps the shared BleButtonManager up to date. A new connection posts service discovery to the
 * manager's handler. Discovery ends in onServicesDiscovered, which enables notifications on the
 * button characteristic, and the values then arrive in onCharacteristicChanged. All four read and
 * write callbacks report completion to the manager's gattOps. Battery and RSSI readings go into
 * the manager and are announced to listeners on the handler thread; batteryLevels,
 * disconnectingGatts and connectedGatts are touched here only under their own locks.
 */
package com.seldezo.platform;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import app.collections.Counter;
import app.contacts.ContactItem;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.Alerter;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.platform.input.ButtonEvent;
import com.seldezo.platform.input.ContactAddMode;
import com.seldezo.platform.input.PressType;
import com.seldezo.platform.input.PttInput;
import com.seldezo.platform.ptt.BluetoothLePttButton;
import com.seldezo.platform.ptt.ProfiledButton;
import com.seldezo.platform.ptt.ToggleButton;
import com.seldezo.ui.ContactViews;

import app.collections.StringUtils;

import java.util.List;

class BleGattCallback extends BluetoothGattCallback {
	BleGattCallback(BleButtonManager owner) {
		this.owner = owner;
	}
	
	/**
	 * Manager whose gatts, buttons, maps, handler and listeners every callback reads and updates.
	 */
	final BleButtonManager owner;
	
	/**
	 * Reads the first byte as an unsigned state, then drops it, acts on it directly or raises a
	 * press or release event. Nothing happens without a network session and a PttInput. Unknown or
	 * ignored buttons are handled only while the input is in the adding state.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		ClientSession network = AppGlobals.getNetwork();
		if (network == null) {
			return;
		}
		if (!owner.checkGatt(gatt)) {
			return;
		}
		owner.putGatt(gatt);
		int state = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		BleServiceInfo service = owner.findButtonFor(gatt);
		if (service == null) {
			return;
		}
		// With the special service present, only states 0 and 1 pass, and nothing passes while
		// ServiceLocator has a cache.
		boolean strictMode = owner.hasSpecialService(gatt);
		if (strictMode) {
			if (ServiceLocator.getCache() != null) {
				return;
			}
			if ((state != 1) && (state != 0)) {
				return;
			}
		}
		if ((service.getType() == BleButtonType.Special) && (state == 0)) {
			return;
		}
		PttInput keys = Analytics.getPttInput();
		if (keys == null) {
			return;
		}
		boolean add = keys.getState() == PttInput.State.ADDING;
		boolean allowSpecial = false;
		allowSpecial = owner.hasAuxiliaryService(gatt);
		// Example: with the auxiliary service, state 4 gives mask 1 and state 2 gives mask 2; any
		// other state, or no auxiliary service, gives 0.
		int specialMask = allowSpecial ? ((state == 4) ? 1 : ((state == 2) ? 2 : 0)) : 0;
		ButtonEvent event = null;
		String address = gatt.getDevice().getAddress();
		PttButton button = AppGlobals.getPttButtons().findButton(address);
		// Only new buttons or known buttons that are not ignored are handled here
		if (!add && ((button == null) || AppGlobals.getPttButtons().isIgnored(button))) {
			return;
		}
		// Reachable only while adding. A name already used by a button from buttonSource stops
		// creation; otherwise the mode follows the service type, with hold-to-talk as the default.
		if (button == null) {
			BluetoothDevice device = gatt.getDevice();
			// No new button is built for a Seldezo service when hold-to-talk is preferred.
			if (service.isSeldezoService() && owner.isHoldToTalkPreferred()) {
				return;
			}
			List<PttButton> buttons = owner.buttonSource.getButtons();
			if (buttons != null) {
				for (int i = 0; i < buttons.size(); ++i) {
					PttButton b = buttons.get(i);
					if (StringUtils.compareText(b.getName(), service.getName()) == 0) {
						return;
					}
				}
			}
			AppGlobals.getFileStore().logInfo(AppLog.startBuilder("(BLE) New BLE button with MAC Address = ")
    				.append(device.getAddress())
    				.append("; name = ")
    				.append(device.getName()).toString());
			ButtonMode mode = ButtonMode.HOLD_TO_TALK;
			if (service.getType() == BleButtonType.Toggle) {
				mode = ButtonMode.TOGGLE;
			} else if (service.getType() == BleButtonType.Special) {
				mode = ButtonMode.SPECIAL;
			}
			if (service.isSeldezoService()) {
				button = new ToggleButton(address, service.getName(), mode, true);
			} else {
				button = new BluetoothLePttButton(address, service.getName(), mode, true);
			}
		}
		if (button != null) {
			if (owner.hasAuxiliaryService(gatt)) {
				// States with bit 0x80 set, or equal to the last stored state, are dropped, so a
				// repeated value raises nothing.
				if (((state & 0x80) != 0) || (service.getIndex() == state)) {
					return;
				}
				// Outside adding, 0x8 messages the contact from contactForCall and 0x10 the
				// contact from contactFromHistory, telling the settings store when there is one;
				// neither raises a button event.
				if (!add) {
					if (state == 0x8) {
						ContactItem last = ContactViews.contactForCall(network.getStatusHolder().getContacts());
						if (last != null) {
							network.sendMessage(last, null, null, false);
							Alerter settings = network.getSettingsStore();
							if (settings != null) {
								settings.onStart(last);
							}
						}
						return;
					} else if (state == 0x10) {
						ContactItem last = ContactViews.contactFromHistory(network.getStatusHolder().getContacts());
						if (last != null) {
							network.sendMessage(last, null, null, false);
							Alerter settings = network.getSettingsStore();
							if (settings != null) {
								settings.onStart(last);
							}
						}
						return;
					}
				}
				// On this path, 2 maps straight to PRESSED and 0 to RELEASED, and the state is
				// stored for the duplicate check.
				if ((state == 2) || (state == 0)) {								
					boolean down = state == 2;
					service.setIndex(state);
					if (down) {
						event = new ButtonEvent(button, PressType.PRESSED, specialMask);
					} else {
						event = new ButtonEvent(button, PressType.RELEASED, specialMask);
					}
				}
			}
			// Any other state is stored and only raises an event while the owner is active.
			if (event == null) {
				service.setIndex(state);
				if (owner.isActive()) {
					ButtonMode mode = button.getMode();
					if (mode != null) {
						network.getAudioController().onButtonActivity();
						// 0 and 0x30 count as a release; any other state is a press in
						// hold-to-talk mode, while toggle and special modes always send RELEASED.
						boolean released = (state == 0x0) || (state == 0x30);
						if (mode == ButtonMode.HOLD_TO_TALK) {
							if (released) {
								AppGlobals.getFileStore().logInfo("(BLE) Button released (BLE, hold to talk)");
								event = new ButtonEvent(button, PressType.RELEASED, specialMask);
							} else {
								AppGlobals.getFileStore().logInfo("(BLE) Button pressed (BLE, hold to talk)");
								event = new ButtonEvent(button, PressType.PRESSED, specialMask);
							}
						} else if (mode == ButtonMode.TOGGLE) {
							AppGlobals.getFileStore().logInfo("(BLE) Button toggled (BLE, toggle)");
							event = new ButtonEvent(button, PressType.RELEASED, specialMask);
						} else if (mode == ButtonMode.SPECIAL) {
							AppGlobals.getFileStore().logInfo("(BLE) Button toggled (BLE, special)");
							event = new ButtonEvent(button, PressType.RELEASED, specialMask);
						}
					}
				}
			}
		}
		if (event == null) {
			return;
		}
		
		// The log falls back to the device name when the service has none, and the event goes to
		// keys only after logging.
		String name = service.getName();
		if (MediaUtils.isEmpty(name)) {
			name = gatt.getDevice().getName();
		}
		AppGlobals.getFileStore().logInfo(AppLog.startBuilder("(BLE) Gatt characteristic changed; MAC Address = ")
				.append(gatt.getDevice().getAddress())
				.append("; name = ")
				.append(name)
				.append("; characteristic = ")
				.append(characteristic.getUuid().toString())
				.append("; state = ")
				.append(state).toString());
		keys.onEvent(event);
	}
	
	/**
	 * Completion is reported before any filtering, so failed reads and other characteristics count
	 * too. Only the standard Battery Level characteristic 2A19, compared without case, is stored
	 * as a Counter per device, and the reading listeners then get the address on the handler
	 * thread.
	 */
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);

		owner.gattOps.onOperationComplete();
		
		if (!characteristic.getUuid().toString().toLowerCase().equals("00002A19-0000-1000-8000-00805F9B34FB".toLowerCase())) {
			return;
		}
		if (status != BluetoothGatt.GATT_SUCCESS) {
			return; // Reading failed
		}
		int level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		synchronized (owner.batteryLevels) {
			owner.batteryLevels.put(gatt.getDevice(), new Counter(level));
		}
		AppGlobals.getFileStore().logInfo(AppLog.startBuilder("(BLE) Battery level update; MAC Address = ")
				.append(gatt.getDevice().getAddress())
				.append("; name = ")
				.append(gatt.getDevice().getName())
				.append("; characteristic = ")
				.append(characteristic.getUuid().toString())
				.append("; battery level = ")
				.append(level).toString());
		owner.handler.post(() -> {
			for (StringCallback listener : (List<StringCallback>) owner.readingListeners) {
				listener.onMessage(gatt.getDevice().getAddress());
			}
		});
	}
	
	/**
	 * The write result is not inspected; only completion is reported.
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);

		owner.gattOps.onOperationComplete();
	}
	
	/**
	 * A connect posts a DiscoverServicesTask. For a disconnect, a device found in
	 * disconnectingGatts is removed from it and its gatt closed, returning before the final log.
	 * Any other disconnect has listeners relabel the address on the handler thread, then calls
	 * disconnectGatt with connectionLost true only when the gatt is in connectedGatts and still
	 * maps to a button service.
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		if ((gatt == null) || (gatt.getDevice() == null)) {
			AppGlobals.getFileStore().logInfo("(BLE) Gatt connection changed: null gatt or device");
			return;
		}
		
		String newStateText;
    	boolean connected = false;
    	boolean disconnected = false;
    	switch (newState) {
	    	case BluetoothGatt.STATE_CONNECTED:
	    		newStateText = "Connected";
	    		connected = true;
	    		break;
	    	case BluetoothGatt.STATE_CONNECTING:
	    		newStateText = "Connecting";
	    		break;
	    	case BluetoothGatt.STATE_DISCONNECTED:
	    		newStateText = "Disconnected";
	    		disconnected = true;
	    		break;
	    	case BluetoothGatt.STATE_DISCONNECTING:
	    		newStateText = "Disconnecting";
	    		break;
	    	default:
	    		newStateText = "Unknown State";
	    		break;
    	}
    		
    	if (connected) {
			owner.handler.post(new DiscoverServicesTask(this, gatt));
    	} else if (disconnected) {
    		BluetoothDevice device = gatt.getDevice();
    		boolean removed = false;
        	synchronized (owner.disconnectingGatts) {
        		removed = owner.disconnectingGatts.containsKey(device);
        		owner.disconnectingGatts.remove(device);
        	}
        	if (removed) {
        		AppGlobals.getFileStore().logInfo(AppLog.startBuilder("(BLE) Disconnected from device with MAC Address = ")
        				.append(device.getAddress())
        				.append("; name = ")
        				.append(device.getName()).toString());
        		owner.closeGatt(gatt);
        		return;
    		} else {
    			owner.handler.post(() -> {
        			synchronized (owner.listeners) {
    					for (ValueSink listener : (List<ValueSink>) owner.listeners) {
    						listener.setLabel(gatt.getDevice().getAddress());
    					}
        			}
    			});
	    		boolean connectionLost = false;
	    		synchronized (owner.connectedGatts) {
	        		if (owner.connectedGatts.containsValue(gatt) && (owner.findButtonFor(gatt) != null)) {
	        			connectionLost = true;
	        		}
	    		}
		    	owner.disconnectGatt(gatt.getDevice(), true, connectionLost);
    		}
    	}
    	AppGlobals.getFileStore().logInfo(AppLog.joinToBuilder("(BLE) Gatt connection changed: ", newStateText, "; MAC Address = ")
				.append(gatt.getDevice().getAddress())
				.append("; name = ")
				.append(gatt.getDevice().getName())
				.append("; status = ")
				.append(status).toString());
	}
	
	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
		owner.gattOps.onOperationComplete();
	}
	
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		
		owner.gattOps.onOperationComplete();
	}
	
	/**
	 * Only successful readings that putRssi accepts are logged and announced to the reading
	 * listeners.
	 */
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
		if (status != BluetoothGatt.GATT_SUCCESS) {
			return; // Reading failed
		}
		if (!owner.putRssi(gatt.getDevice(), rssi)) {
			return;
		}
		AppGlobals.getFileStore().logInfo(AppLog.startBuilder("(BLE) RSSI update; MAC Address = ")
				.append(gatt.getDevice().getAddress())
				.append("; name = ")
				.append(gatt.getDevice().getName())
				.append("; rssi = ")
				.append(rssi).toString());
		owner.handler.post(() -> {
			for (StringCallback listener : (List<StringCallback>) owner.readingListeners) {
				listener.onMessage(gatt.getDevice().getAddress());
			}
		});
	}

	/**
	 * If the button service, its GATT service or its characteristic is missing, shouldDisconnect
	 * stays true and the device is disconnected by address. Otherwise notifications are turned on
	 * and an RSSI refresh follows.
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		if (!owner.checkGatt(gatt)) {
			return;
		}
		BluetoothGattCharacteristic toWatch = null;

		BleServiceInfo service = owner.findButtonFor(gatt);
		boolean shouldDisconnect = true;
		if (service != null) {
			BluetoothGattService btleService = BleAdvertisementParser.findService(gatt, service);
			if (btleService != null) {
				toWatch = BleAdvertisementParser.findCharacteristic(btleService, service.getCharacteristicUuid());
				if (toWatch != null) {
					owner.gattOps.setNotification(gatt, toWatch, true);
					shouldDisconnect = false;
				}
			}
		}
		// putGatt runs in both outcomes, before the disconnect decision.
		owner.putGatt(gatt);
		
		AppGlobals.getFileStore().logInfo(AppLog.startBuilder("(BLE) Gatt services discovered; MAC Address = ")
				.append(gatt.getDevice().getAddress())
				.append("; name = ")
				.append(gatt.getDevice().getName())
				.append("; shouldDisconnect = ")
				.append(shouldDisconnect).toString());
		if (shouldDisconnect) {
			owner.disconnectDevice(gatt.getDevice().getAddress());
		} else {
			owner.refreshRssi(gatt);
		}
	}
}
