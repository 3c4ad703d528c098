/*
 * Drives Bluetooth LE scanning through the BluetoothLeScanner API for the BleButtonManager base
 * class, which decides when startLeScan and stopLeScan run. The constructor fixes one callback, an
 * empty filter list and low-latency settings, so scans report every advertiser as quickly as
 * possible, and results flow into the BleScanResultCallback bound to this object.
 */
package com.seldezo.platform;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ButtonManager;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopBleScanner extends BleButtonManager
{
	LollipopBleScanner(Context context, ButtonManager manager)
	{
		super(context, manager);
		scanCallback = new BleScanResultCallback(this, null);
		scanFilters = new ArrayList<android.bluetooth.le.ScanFilter>();
		scanSettings = new android.bluetooth.le.ScanSettings.Builder().setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY).build();
	}

	/**
	 * Kept as a field because stopScan must receive the same callback instance that startScan
	 * registered.
	 */
	private BleScanResultCallback scanCallback;
	private List scanFilters;
	private ScanSettings scanSettings;

	@Override
	protected void startLeScan()
	{
		BluetoothAdapter adapter = getBluetoothAdapter();
		// The adapter or its scanner can be null, for example when Bluetooth is off; then the call
		// does nothing.
		BluetoothLeScanner scanner = (adapter == null) ? null : adapter.getBluetoothLeScanner();
		if (scanner == null)
		{
			return;
		}
		try
		{
			scanner.startScan(scanFilters, scanSettings, scanCallback);
		}
		catch (Throwable t)
		{
			// Failures are logged and swallowed, so callers never see scanning exceptions.
			AppLog.logError("(BLE) Failed tot start scanning", "entry", "(BLE) Failed tot start scanning", t);
		}
	}

	@Override
	protected void stopLeScan()
	{
		BluetoothAdapter adapter = getBluetoothAdapter();
		BluetoothLeScanner scanner = (adapter == null) ? null : adapter.getBluetoothLeScanner();
		if (scanner == null)
		{
			return;
		}
		try
		{
			scanner.stopScan(scanCallback);
		}
		catch (Throwable t)
		{
			AppLog.logError("(BLE) Failed tot stop scanning", "entry", "(BLE) Failed tot stop scanning", t);
		}
	}
}
