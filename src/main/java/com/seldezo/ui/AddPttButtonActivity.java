/*
 * Runs a dialog over a themed window with no background, waiting for the user to press a
 * push-to-talk button through a key, a Bluetooth LE device or an SPP device. It closes when a key
 * is captured, on a detection error, or on cancel. onResume builds the dialog, marks PTT buttons
 * as detecting, registers the key and receiver listeners and starts the scans. onPause and onStop
 * undo those steps, and onStop also hands the lists of known button IDs back to both device
 * managers. A switch bound to the AinaSpp setting is shown only when the SPP manager has seen a
 * device whose name starts with "APTT", and changing it restarts scanning.
 */
package com.seldezo.ui;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ConfigItem;
import com.seldezo.client.core.ReceiverRegistry;
import com.seldezo.core.Permissions;
import com.seldezo.core.bluetooth.BleDeviceManager;
import com.seldezo.core.bluetooth.BleListener;
import com.seldezo.core.bluetooth.DeviceInfo;
import com.seldezo.platform.BuildInfo;
import com.seldezo.platform.ptt.BluetoothLePttButton;
import com.seldezo.platform.ptt.ProfiledButton;
import com.seldezo.platform.input.DefaultKeyHandler;
import com.seldezo.platform.input.PttInput;
import com.seldezo.platform.input.PttKeyListener;

import java.util.ArrayList;
import java.util.List;

import lib.core.devices.SppDeviceManager;
import lib.common.observable.ObservableValue;
import lib.core.strings.LocalizedStrings;
import net.beltator.R;

public class AddPttButtonActivity extends SeldezoActivityBase implements BleListener, ActivityExitListener, PttKeyListener
{
	@Override
	public void onCancelled()
	{
		finish();
	}

	/**
	 * Lets code outside the class trigger the private updateAinaSwitch.
	 */
	public static void refreshAinaSwitch(AddPttButtonActivity activity)
	{
		activity.updateAinaSwitch();
	}

	public static final int NO_VALUE;

	static
	{
		NO_VALUE = 0;
	}

	@Override
	public void showReleaseInstructions()
	{
		if (instructionsText == null)
		{
			return;
		}
		// May be called off the main thread, so it re-posts itself there before touching the text
		// view.
		if (getMainLooper().getThread().getId() != Thread.currentThread().getId())
		{
			runOnUiThread(this::showReleaseInstructions);
		}
		else
		{
			instructionsText.setText(com.seldezo.platform.AppServices.getStrings().get("advanced_ptt_key_waiting_instructions_release"));
		}
	}

	static void handleKeyEvent(AddPttButtonActivity activity, int keyCode, KeyEvent event)
	{
		if (activity.isDismissed())
		{
			return;
		}
		// Navigation keys are left to the dialog
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_DPAD_UP_LEFT:
			case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
				return;

			default:
				break;
		}

		// Every other key goes to the PTT input monitor when one exists; no key is passed on once
		// isDismissed is true.
		if (activity.keyMonitor != null)
		{
			activity.keyMonitor.onKeyEvent(event);
		}
	}

	/**
	 * Capturing a key ends the screen, and returning true reports the key as handled.
	 */
	@Override
	public boolean onKeyCaptured(PttButton channel)
	{
		finish();
		return true;
	}

	@Override
	public void onDeviceDiscovered(String address, String name)
	{
		// With the setting on, devices whose name starts with "APTT" aren't connected over BLE;
		// every other discovered address is connected through the BLE manager.
		if (ainaEnabled.getValue().booleanValue())
		{
			if ((name != null) && (name.startsWith("APTT")))
			{
				com.seldezo.platform.AppServices.getLogger().logDebug("(BLE) Not connecting to device with MAC address = " + address + "; name = " + name);
				return;
			}
		}

		BleDeviceManager bluetooth = com.seldezo.platform.AppServices.getBleManager();

		if (bluetooth != null)
		{
			bluetooth.connect(address);
		}
	}

	@Override
	public void onBluetoothStateChanged(int prevState, int nextState)
	{
		if (isDismissed())
		{
			return;
		}
		// Bluetooth turning on restarts both scans, and turning off stops the BLE scan and
		// resubmits the known IDs. The instructions are refreshed in either case because their
		// text depends on the Bluetooth state.
		if (nextState == BluetoothAdapter.STATE_ON)
		{
			startBleScan();
			refreshBleState();
		}
		else if (nextState == BluetoothAdapter.STATE_OFF)
		{
			stopScanning();
			submitBluetoothDevices();
			submitBleDevices();
		}
		updateInstructions();
	}

	@Override
	public void finish()
	{
		// Set before super.finish so that isDismissed reports true from this point, even while the
		// dialog is still up.
		finishing = true;
		super.finish();
	}

	@Override
	public void onDeviceDisconnected(String address, String name)
	{
	}

	@Override
	public void onDeviceConnected(String address, String name)
	{
	}

	@Override
	public void onDetectionError()
	{
		Svc.showToast(com.seldezo.platform.AppServices.getStrings().get("ptt_buttons_error_detecting"), null);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is chosen before super.onCreate so the window is created with it; the window
		// and decor backgrounds are then cleared below.
		setLightTheme((Boolean)com.seldezo.platform.AppServices.uiSettings.lightTheme().getValue());
		setTheme(isLightTheme() ? R.style.Invisible_White : R.style.Invisible_Black);
		super.onCreate(savedInstanceState);

		buttonSettings = com.seldezo.platform.AppServices.getConfig();

		SeldezoBaseApplication app = SeldezoBaseApplication.getInstance();
		// Auto-hide stays off while this screen is in front: onStop turns it back on and onRestart
		// turns it off again.
		app.disableAutoHide();

		getWindow().setBackgroundDrawable(null);
		getWindow().getDecorView().setBackgroundDrawable(null);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (keyMonitor != null)
		{
			// Both listeners are removed here. onResume installs both listeners again,
			// with this activity listed first.
			keyMonitor.removeListener(DefaultKeyHandler.getInstance());
			keyMonitor.removeListener(this);
		}
		if(bleMonitor != null)
		{
			bleMonitor.unregister();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Analytics.getTracker().trackScreen("/Settings/PTTButtons/AddButton", null);
		com.seldezo.platform.AppServices.getPttButtons().setDetecting(true);

		if(bleMonitor != null)
		{
			bleMonitor.register();
		}

		if (keyMonitor != null)
		{
			keyMonitor.setListeners(new PttKeyListener[]{ this, DefaultKeyHandler.getInstance() });
		}

		// A dialog that is already showing is kept and only its text is refreshed, so coming back
		// to the screen doesn't build a second one.
		if (!isStarted() || isFinishing() || buttonSettings == null)
		{
			return;
		}
		if(isDialogShowing())
		{
			updateInstructions();
			return;
		}

		ClientProvider.getClient().beginPttButtonSetup();
		resetViews();

		// A fresh observable over the config item for each dialog build; resetViews releases the
		// previous one before this line runs.
		ainaEnabled = new lib.common.observable.ConfigObservableValue<>(buttonSettings.getAinaSppEnabled());

		ainaEnabled.addObserver(new AinaSwitchObserver(this));
		dialogView = getLayoutInflater().inflate(R.layout.dialog_add_ptt_button, null);

		ainaSwitch = dialogView.findViewById(R.id.ainaSppSwitch);

		updateInstructions();
		updateAinaSwitch();
		// Toggling writes the setting, then resubmits both known-device lists and restarts the
		// scans, so the APTT name filter in onDeviceDiscovered takes effect at once.
		ainaSwitch.setOnCheckedChangeListener(((buttonView, isChecked) ->
		{
			buttonSettings.getAinaSppEnabled().setValue(isChecked);
			submitBleDevices();
			refreshBleState();
			submitBluetoothDevices();
			stopScanning();
			startBleScan();
		}));
		DialogBuilder dialog = new ActivityDialogBuilder(this, true, true, false);
		LocalizedStrings strings = com.seldezo.platform.AppServices.getStrings();
		setDialog(dialog.create(this, strings.get("advanced_ptt_key_waiting"), dialogView, false));
		dialog.setNegativeButton(strings.get("button_cancel"), new DismissDialogListener(dialog));
		// If the dialog can't be shown there is nothing to wait on, so the screen closes before
		// any BLE listener is added or any scan starts.
		if(dialog.show() == null)
		{
			finish();
			return;
		}

		BleDeviceManager bluetooth = com.seldezo.platform.AppServices.getBleManager();
		if(bluetooth != null)
		{
			bluetooth.addListener(this);
		}

		startBleScan();
		refreshBleState();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Teardown mirrors onResume: the BLE listener is removed, detection and scanning stop, the
		// known IDs are handed back and the dialog is dismissed, so the next onResume rebuilds
		// everything.
		BleDeviceManager bluetooth = com.seldezo.platform.AppServices.getBleManager();
		if(bluetooth != null)
		{
			bluetooth.removeListener(this);
		}
		SeldezoBaseApplication app = SeldezoBaseApplication.getInstance();
		app.enableAutoHide();
		com.seldezo.platform.AppServices.getPttButtons().setDetecting(false);
		stopScanning();
		submitBluetoothDevices();
		submitBleDevices();
		dismissDialog();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		SeldezoBaseApplication.getInstance().disableAutoHide();
	}

	@Override
	public void resetViews()
	{
		super.resetViews();
		dialogView = null;
		ainaSwitch = null;
		instructionsText = null;
		if(ainaEnabled != null)
		{
			ainaEnabled.release();
			ainaEnabled = null;
		}
	}

	private boolean isDismissed()
	{
		// True once the dialog is gone, the activity is no longer alive, or finish has been
		// called; Bluetooth state changes and key events are ignored then.
		return !isDialogShowing() || !isAlive() || finishing;
	}

	private void startBleScan()
	{
		// Scanning needs location services on, at least one of the fine or coarse location
		// permissions, and a BLE manager whose adapter is enabled; otherwise the method only logs
		// the reason or does nothing.
		if(BuildInfo.isLocationEnabled() == false)
		{
			com.seldezo.platform.AppServices.getLogger().logInfo("(BLE) Not scanning the devices: location is not enabled");
		}
		else if(!Permissions.hasFineLocationPermission() && !Permissions.hasCoarseLocationPermission())
		{
			com.seldezo.platform.AppServices.getLogger().logInfo("(BLE) Not scanning the devices: location permission is not granted");
		}
		else
		{
			BleDeviceManager bluetooth = com.seldezo.platform.AppServices.getBleManager();
			if ((bluetooth != null) && (bluetooth.isEnabled()))
			{
				bluetooth.startScan();
			}
		}
	}

	private void refreshBleState()
	{
		// Starts a scan on the SPP device manager when one exists.
		SppDeviceManager analytics = Analytics.getSppDeviceManager();

		if (analytics != null)
		{
			analytics.startScan();
		}
	}

	private void stopScanning()
	{
		BleDeviceManager bluetooth = com.seldezo.platform.AppServices.getBleManager();
		if(bluetooth == null)
			return;

		bluetooth.stopScan();
	}

	private void submitBleDevices()
	{
		// The IDs of the SPP buttons already configured go to the SPP manager; when there is no
		// list, the manager receives an empty one.
		List<ProfiledButton> devices = com.seldezo.platform.AppServices.getPttButtons().getSppButtons();
		ArrayList<String> addresses = new ArrayList<>();
		if(devices != null)
		{
			for(int i = 0; i < devices.size(); i++)
			{
				addresses.add(devices.get(i).getId());
			}
		}

		SppDeviceManager analytics = Analytics.getSppDeviceManager();

		if(analytics != null)
		{
			analytics.updateKnownDevices(addresses);
		}
	}

	private void submitBluetoothDevices()
	{
		BleDeviceManager bluetooth = com.seldezo.platform.AppServices.getBleManager();
		if(bluetooth == null)
			return;

		// The same for BLE: the configured BLE button IDs go to the BLE manager, or an empty list
		// when there is none.
		List<BluetoothLePttButton> devices = com.seldezo.platform.AppServices.getPttButtons().getBleButtons();
		ArrayList<String> addresses = new ArrayList<>();
		if(devices != null)
		{
			for(int i = 0; i < devices.size(); i++)
			{
				addresses.add(devices.get(i).getId());
			}
		}

		bluetooth.updateKnownDevices(addresses);
	}

	private void updateInstructions()
	{
		if(dialogView == null)
		{
			return;
		}

		LocalizedStrings strings = com.seldezo.platform.AppServices.getStrings();
		BleDeviceManager bluetooth = com.seldezo.platform.AppServices.getBleManager();

		instructionsText = dialogView.findViewById(R.id.additional_instructions);
		// Starts as the press prompt; showReleaseInstructions later swaps in the release prompt.
		instructionsText.setText(strings.get("advanced_ptt_key_waiting_instructions_press"));

		String s;

		// Later checks overwrite earlier ones, so the missing-permission text wins. Example: with
		// BLE supported, location off and no location permission, s becomes the description, then
		// the help text, then the permission text, which is the one shown.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if((bluetooth != null) && (bluetooth.isBleSupported()))
			{
				s = BuildInfo.isBluetoothSupported() ? strings.get("advanced_ptt_key_waiting_description_bluetooth_ble") : strings.get("advanced_ptt_key_waiting_description_ble");

				if((!BuildInfo.isLocationEnabled()) || (!bluetooth.isEnabled()))
				{
					s = strings.get("advanced_ptt_key_waiting_help");
				}
				if((!Permissions.hasFineLocationPermission()) && (!Permissions.hasCoarseLocationPermission()))
				{
					s = strings.get("advanced_ptt_key_waiting_location_permission");
				}
			}
			else
			{
				s = BuildInfo.isBluetoothSupported() ? strings.get("advanced_ptt_key_waiting_description_bluetooth") : strings.get("advanced_ptt_key_waiting_description");
			}
		}
		else
		{
			s = BuildInfo.isBluetoothSupported() ? strings.get("advanced_ptt_key_waiting_description_bluetooth") : strings.get("advanced_ptt_key_waiting_description");
		}

		((TextView)dialogView.findViewById(R.id.message)).setText(s);
	}

	private void updateAinaSwitch()
	{
		if(ainaSwitch == null || ainaEnabled == null)
		{
			return;
		}


		LocalizedStrings strings = com.seldezo.platform.AppServices.getStrings();
		ainaSwitch.setText(strings.get("advanced_ptt_key_waiting_aina_switch"));
		SppDeviceManager analytics = Analytics.getSppDeviceManager();
		boolean devicesFound = false;
		if(analytics != null)
		{
			// The loop stops at the first device whose name starts with "APTT", and only such a
			// device makes the switch visible.
			DeviceInfo[] devices = analytics.getDevices(false);
			for(int i = 0; i < devices.length; i++)
			{
				DeviceInfo device = devices[i];
				String name = device.getName();

				if((name != null) && (name.startsWith("APTT")))
				{
					devicesFound = true;
					break;
				}
			}
		}
		ainaSwitch.setVisibility(devicesFound ? View.VISIBLE : View.GONE);
		// A locked setting still shows its value but can't be changed from here.
		ainaSwitch.setEnabled(!ainaEnabled.isLocked());
		ainaSwitch.setChecked((boolean) ainaEnabled.getValue());
	}

	private ObservableValue<Boolean> ainaEnabled;
	private ConfigItem buttonSettings;
	private View dialogView;
	private TextView instructionsText;
	private CompoundButton ainaSwitch;
	private boolean finishing;
	/**
	 * Both are fetched once when the activity object is created; either may be null, and every use
	 * checks for that.
	 */
	private final PttInput keyMonitor = Analytics.getPttInput();
	private final ReceiverRegistry bleMonitor = Analytics.getReceiverRegistry();
}
