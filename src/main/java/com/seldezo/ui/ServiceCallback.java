/*
 * Event callback that refreshes the service's notification by submitting
 * Svc.refreshNotificationStatic through AppServices.getThreads().execute instead of running it
 * inside onEvent.
 */
package com.seldezo.ui;

import com.seldezo.platform.AppServices;

import shared.common.events.EventCallback;

public final class ServiceCallback implements EventCallback {
    public final Svc service;

    @Override
    public final void onEvent() {
        Svc service = this.service;
        int initialValue = Svc.DEFAULT_MODE;
        service.getClass();
        AppServices.getThreads().execute(() -> Svc.refreshNotificationStatic(service));
    }

    public ServiceCallback(Svc service) {
        this.service = service;
    }
}
