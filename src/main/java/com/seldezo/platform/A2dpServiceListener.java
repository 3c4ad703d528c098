/*
 * Handles the callback that delivers a Bluetooth profile proxy. When
 * BluetoothHeadsetManager.findConnectedHeadset returns a device for that proxy, it clears the
 * owner's available flag and notifies the owner's listener. In every case it then closes the proxy
 * through the owner's adapter, so the proxy lives only for this one check. Disconnection callbacks
 * are ignored.
 */
package com.seldezo.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import com.seldezo.client.core.AppLog;

import com.seldezo.ui.SeldezoBase;

class A2dpServiceListener
	implements BluetoothProfile.ServiceListener
{
	final BluetoothHeadsetManager owner;

	A2dpServiceListener(BluetoothHeadsetManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(final int profile, final BluetoothProfile bluetoothProfile)
	{
		// A null proxy is still closed by profile id, so the service binding is released even
		// though nothing can be checked.
		if (bluetoothProfile == null)
		{
			if (owner.adapter != null)
			{
				owner.adapter.closeProfileProxy(profile, null);
			}
			return;
		}
		if (BluetoothHeadsetManager.findConnectedHeadset(bluetoothProfile) != null)
		{
			owner.available = false;
			AppLog.log("(AUDIO) a2dp is available", "entry", "(AUDIO) a2dp is available");
			final BluetoothHeadsetManager m = owner;
			final ConnectionListener listener = m.getListener();
			if (listener != null)
			{
				// On the main looper thread the listener is called directly. From any other thread
				// the owner's notifyListenerUpdate is posted to the main thread with no delay.
				if (Thread.currentThread().getId() == SeldezoBase.getInstance().getMainLooper().getThread().getId())
				{
					listener.onClosed();
				}
				else
				{
					SeldezoBase.getInstance().postRunnable(new Runnable()
						{
							@Override
							public void run()
							{
								m.notifyListenerUpdate();
							}
						}
						, 0);
				}
			}
		}
		// The adapter is read into a local once, so the null check and the close use the same
		// reference.
		BluetoothAdapter adapter = owner.adapter;
		if (adapter != null)
		{
			adapter.closeProfileProxy(profile, bluetoothProfile);
		}
	}

	@Override
	public void onServiceDisconnected(int profile)
	{
	}
}
