/*
 * Forwards each telephony call-state change, together with its Svc, to the static
 * Svc.onCallStateChanged, dropping the phone number argument.
 */
package com.seldezo.ui;

import android.telephony.PhoneStateListener;

class SvcPhoneStateListener extends PhoneStateListener {
    final Svc svc;
    SvcPhoneStateListener(Svc svc) {
        super();
        this.svc = svc;
    }

    @Override
    public void onCallStateChanged(int state, String str) {
        Svc.onCallStateChanged(svc, state);
    }    
}
