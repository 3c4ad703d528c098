/*
 * Turns headset and PTT-accessory broadcasts into press and release events for the push-to-talk
 * input router, and routes SOS presses to the emergency flow. onReceive first requires a live
 * client session and input router. It then picks a button id and name from the intent extras. For
 * the two vendor actions it decodes a status code into PRESSED or RELEASED and picks a source.
 * That source chooses a Coda Wheel, Dellking or Plantronics button wrapper for the event. Intents
 * with any other action are read for extras but produce no event.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ButtonMode;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.emergency.ButtonType;
import com.seldezo.client.core.emergency.EmergencyManager;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.Strings;
import com.seldezo.platform.input.ButtonEvent;
import com.seldezo.platform.input.PressType;
import com.seldezo.platform.input.PttInput;
import com.seldezo.platform.ptt.ButtonSource;
import com.seldezo.platform.ptt.CodaWheelPttButton;
import com.seldezo.platform.ptt.DellkingPttButton;
import com.seldezo.platform.ptt.FlaggedPttButton;
import com.seldezo.platform.ptt.PlantronicsPttButton;

/**
 * Listens for Coda Wheel, Plantronics headset and Dellking support intents
 */
public class HeadsetButtonReceiver extends BroadcastReceiver {
    @SuppressLint("InlinedApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both lookups return early with only a logged error, so a press that arrives before the
        // session or router exists is dropped, not queued.
        ClientSession clientSession = AppGlobals.getClientSession();
        if (clientSession == null) {
            AppGlobals.getFileStore().logError(AppLog.builder("(PTT RECEIVER) No instance of ")
                    .append(ClientSession.class.getName())
                    .append(" present to handle button press")
                    .toString());
            return;
        }

        PttInput keyRouter = Analytics.getPttInput();
        if (keyRouter == null) {
            AppGlobals.getFileStore().logError(AppLog.builder("(PTT RECEIVER) No instance of ")
                    .append(PttInput.class.getName())
                    .append(" present to handle button press")
                    .toString());
            return;
        }

        // Stays true when the intent carries no extras or no usable address; it turns false only
        // once an address has been taken as the button id.
        boolean useManufacturerName = true;
        String action = intent.getAction();
        ButtonSource buttonSource = ButtonSource.CodaWheel;
        // A newly generated id is the fallback. A non-empty "extra_address" replaces it first,
        // then a non-empty Bluetooth device address.
        String buttonId = ServiceLocator.getSettings().generate();
        String defaultName = AppLog.builder("CODA ").append(AppGlobals.getDeviceInfo().formatName("advanced_ptt_button")).toString();
        String deviceName = null;
        ButtonMode buttonMode = ButtonMode.HOLD_TO_TALK;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean getDeviceExtra = true;
            Object addressObject = extras.get("extra_address");
            String address;
            if (addressObject instanceof String &&
                    !Strings.isEmpty(address = (String) addressObject)) {
                getDeviceExtra = false;
                buttonId = address;
            }

            if (getDeviceExtra) {
                Object deviceObject = extras.get("android.bluetooth.device.extra.DEVICE");
                if (deviceObject instanceof BluetoothDevice) {
                    BluetoothDevice device = (BluetoothDevice) deviceObject;
                    address = device.getAddress();
                    if (!Strings.isEmpty(address )) {
                        getDeviceExtra = false;
                        buttonId = address;
                    }
                    // The device name is kept even when its address was empty, so a named device
                    // can still rename the button while keeping the generated id.
                    deviceName = device.getName();
                }
            }

            useManufacturerName = getDeviceExtra;
        }

        if ("kr.co.enus.android.button.DEVICE".equals(action) ||
                "android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action)) {
            // DELLKING, PLANTRONICS
            String buttonName = "Dellking";
            // A nonzero extra_status (1 press, 2 release) skips vendor-argument decoding entirely.
            // The button then keeps the CodaWheel source and the default CODA name.
            int buttonStatus = intent.getIntExtra("extra_status", 0);
            Object args;
            // Vendor arguments are used only when the array has at least two entries: a String
            // command followed by an Integer parameter. Otherwise the Coda branch's default name
            // applies.
            if (buttonStatus == 0 && extras != null &&
                    (args = extras.get("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS")) instanceof Object[] &&
                    ((Object[]) args).length > 1 &&
                    ((Object[]) args)[0] instanceof String &&
                    ((Object[]) args)[1] instanceof Integer) {
                Integer param = (Integer) ((Object[]) args)[1];
                buttonMode = ButtonMode.HOLD_TO_TALK;
                buttonSource = ButtonSource.Dellking;
                // Example: args ["TALK", 1] set status 1, so a PRESSED event is sent for a
                // Dellking button in hold-to-talk mode. ["TALK", 0] gives status 2 and a RELEASED
                // event. Any other parameter leaves status 0 and sends nothing.
                if ("TALK".equals(((Object[]) args)[0])) {
                    // PTT
                    if (param == 1) {
                        // press
                        buttonStatus = 1;
                    } else if (param == 0) {
                        // release
                        buttonStatus = 2;
                    }

                } else if ("SOS".equals(((Object[]) args)[0])) {
                    // SOS never produces a PTT event. With an active emergency contact, a press
                    // starts the hardware-button handling and a release cancels its timer. Without
                    // one, only a press sends an SOS tagged with the Dellking source.
                    boolean sos = (param == 1);
                    EmergencyManager emergencyManager = clientSession.getEmergencyManager();
                    if (emergencyManager.getCurrentContact() != null) {
                        if (sos) {
                            emergencyManager.onHardwarePress(ButtonType.HARDWARE);
                        } else {
                            emergencyManager.cancelHardwareTimer();
                        }
                    } else if (sos) {
                        clientSession.sendSos(clientSession.getStatusHolder().getCurrent(), buttonSource);
                    }
                } else {
                    AppGlobals.getFileStore().logInfo(AppLog.builder("(PTT RECEIVER) Bluetooth event ")
                            .append(((Object[]) args)[0])
                            .append(" ")
                            .append(param)
                            .toString());

                    // Example: ["BUTTON", 2] outside a call sets status 2 with Plantronics source
                    // and toggle mode, so one RELEASED event is sent. ["BUTTON", 3] resets the
                    // audio route, only if a PTT button is active, and sends no event.
                    if ("BUTTON".equals(((Object[]) args)[0])) {
                        if (!Svc.isInCall()) {
                            // PLANTRONICS
                            if (param == 2) {
                                buttonStatus = 2;
                                buttonSource = ButtonSource.Plantronics;
                                buttonMode = ButtonMode.TOGGLE;
                                // rename button to Plantronics
                                buttonName = "Plantronics";
                            } else if (param == 3 && AppGlobals.getPttButtons().getActiveButton() != null) {
                                // double - press
                                clientSession.resetAudioRoute();
                            }
                        } else {
                            AppGlobals.getFileStore().logInfo("(PTT RECEIVER) Ignoring plantronics button #" + param + " (in a call)");
                        }
                    }
                }
            } else {
                buttonName = defaultName;
            }
            // A Bluetooth device name overrides every name chosen above, including the Plantronics
            // and Dellking defaults.
            if (!Strings.isEmpty(deviceName)) {
                buttonName = deviceName;
            }

            FlaggedPttButton pttButton;
            // The source picks the wrapper class. Any source other than CodaWheel or Dellking
            // falls through to the Plantronics wrapper.
            if (buttonSource == ButtonSource.CodaWheel) {
                pttButton = new CodaWheelPttButton(buttonId, buttonName, buttonMode, true, useManufacturerName);
            } else if (buttonSource == ButtonSource.Dellking) {
                pttButton = new DellkingPttButton(buttonId, buttonName, buttonMode, true, useManufacturerName);
            } else {
                pttButton = new PlantronicsPttButton(buttonId, buttonName, buttonMode, true, useManufacturerName);
            }

            ButtonEvent buttonEvent;
            // Status 0, or any value other than 1 or 2, sends nothing to the router.
            if (buttonStatus == 1) {
                buttonEvent = new ButtonEvent(pttButton, PressType.PRESSED, 0);
                keyRouter.onEvent(buttonEvent);
            } else if (buttonStatus == 2) {
                buttonEvent = new ButtonEvent(pttButton, PressType.RELEASED, 0);
                keyRouter.onEvent(buttonEvent);
            }
        }
    }
}
