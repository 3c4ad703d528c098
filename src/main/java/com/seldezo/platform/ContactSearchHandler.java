package com.seldezo.platform;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that passes its messages to its owner's handleMessage (the application
 * and the screens that search contacts). The owner is held weakly; messages arriving after it is
 * gone are dropped.
 */
public class ContactSearchHandler extends Handler {
    private final WeakReference<AppHost> ownerRef;

    public ContactSearchHandler(AppHost owner) {
        super(Looper.getMainLooper());
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        AppHost owner = ownerRef.get();
        if (owner != null) {
            owner.handleMessage(msg);
        }
    }
}
