package com.seldezo.ui;

import android.content.Context;

import com.seldezo.platform.AppServices;

/**
 * Starts the main service (which signs in unless told not to) and follows it until it runs. The
 * listener hears onLoginStopped once the start has either worked or failed; stop releases the
 * connection.
 */
public class ServiceStarter {
    /** Told when the start is over, successful or not. */
    public interface Listener {
        void onLoginStopped();
    }

    public Listener listener;

    private ServiceBinder binder;

    public void start(Context context) {
        start(context, false);
    }

    public void start(final Context context, final boolean disableAutoSignIn) {
        if (binder != null) {
            return;
        }
        final ServiceBinder b = new ServiceBinder();
        binder = b;
        b.listener = (ServiceBinder.Listener) service -> {
            if (service.getService() != null) {
                AppServices.logger().info("(SVC) Service started");
                notifyStopped();
            } else if (!service.isBinding()) {
                AppServices.logger().error("(SVC) Failed to start the service");
                notifyStopped();
            }
        };
        b.startForeground(context, disableAutoSignIn);
        b.bind(context, false);
    }

    private void notifyStopped() {
        Listener l = listener;
        if (l != null) {
            l.onLoginStopped();
        }
    }

    /** Drops the connection to the service; the service itself keeps running. */
    public void stop(Context context) {
        ServiceBinder b = binder;
        binder = null;
        if (b != null) {
            b.listener = null;
            b.unbind(context);
        }
    }
}
