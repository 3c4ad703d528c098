/*
 * Tracks the state of a ServiceBinder as an Android service connects and disconnects. On each
 * change it updates the binder's service, bound and binding fields, then notifies the binder's
 * listener, so listeners always see the updated fields.
 */
package com.seldezo.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ipc.PttStub;

class ServiceConnectionHandler implements ServiceConnection
{
	final ServiceBinder serviceBinder;

	ServiceConnectionHandler(ServiceBinder serviceBinder)
	{
		this.serviceBinder = serviceBinder;
	}

	@Override
	public void onServiceConnected(ComponentName className, final IBinder service)
	{
		// The raw IBinder is wrapped by PttStub.asInterface. The bound flag is left as it is on
		// connect.
		serviceBinder.service = PttStub.asInterface(service);
		serviceBinder.binding = false;
		serviceBinder.notifyListener();
	}

	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		// On disconnect the service reference and both flags are cleared before the listener runs.
		serviceBinder.service = null;
		serviceBinder.bound = false;
		serviceBinder.binding = false;
		serviceBinder.notifyListener();
	}
}
