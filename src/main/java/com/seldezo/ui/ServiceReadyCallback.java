/*
 * When the ready signal fires, posts the service's app-state update to the UI thread, so the
 * update runs there whatever thread signaled readiness.
 */
package com.seldezo.ui;

import app.core.services.ReadyListener;

import com.seldezo.platform.AppServices;

public final class ServiceReadyCallback implements ReadyListener {
    public final Svc service;

    public ServiceReadyCallback(Svc service) {
        this.service = service;
    }

    @Override
    public final void onReady() {
        Svc current = this.service;
        AppServices.getUiThread().post(() -> Svc.updateAppStateStatic(current));
    }
}
