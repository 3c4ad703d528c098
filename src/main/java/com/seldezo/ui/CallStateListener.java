/*
 * Forwards each telephony call-state change, with the Svc captured at construction, to the static
 * Svc.onCallStateChanged.
 */
package com.seldezo.ui;

import android.telephony.PhoneStateListener;

class CallStateListener extends PhoneStateListener
{
	CallStateListener(Svc service)
	{
		this.service = service;
	}

	final Svc service;

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		Svc.onCallStateChanged(service, state);
	}
}
