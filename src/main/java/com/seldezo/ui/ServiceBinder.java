package com.seldezo.ui;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.ipc.PttService;
import app.ipc.PttStub;

import com.seldezo.platform.AppServices;

/**
 * The binder of the main service (Svc returns it from onBind) and, on the other side, the
 * connection a screen or the boot code keeps to that service. bind binds to Svc; the listener
 * hears of every change of the connection (ServiceConnectionHandler).
 */
public class ServiceBinder extends PttStub {
    /** Told about the service connection once it is made or has failed. */
    public interface Listener extends ServiceConnectionListener {
        void onServiceReady(ServiceBinder service);

        @Override
        default void onResult(ServiceBinder binder) {
            onServiceReady(binder);
        }
    }

    public ServiceBinder() {
        super();
    }

    /** The service interface while connected, null otherwise. */
    PttService service;

    /** A bind was requested and no answer has come yet. */
    boolean binding;

    /** bindService succeeded and unbind has not been called. */
    boolean bound;

    public ServiceConnectionListener listener;

    private ServiceConnectionHandler connection;

    public PttService getService() {
        return service;
    }

    public boolean isBinding() {
        return binding;
    }

    public boolean isBound() {
        return bound;
    }

    void notifyListener() {
        ServiceConnectionListener l = listener;
        if (l != null) {
            l.onResult(this);
        }
    }

    public void bind(Context context) {
        bind(context, false);
    }

    /**
     * Binds to the main service, creating it when needed. With startService the service is also
     * started (in the foreground), so it keeps running once the binding ends.
     */
    public void bind(Context context, boolean startService) {
        if (bound || binding) {
            return;
        }
        if (startService) {
            startForeground(context, false);
        }
        binding = true;
        connection = new ServiceConnectionHandler(this);
        boolean ok;
        try {
            ok = context.bindService(new Intent(context, Svc.class), connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            AppServices.logger().error("(SVC) Failed to bind to the service", e);
            ok = false;
        }
        bound = ok;
        if (!ok) {
            binding = false;
            connection = null;
            notifyListener();
        }
    }

    public void unbind(Context context) {
        ServiceConnectionHandler c = connection;
        connection = null;
        if (c != null && bound) {
            try {
                context.unbindService(c);
            } catch (Throwable e) {
                AppServices.logger().error("(SVC) Failed to unbind from the service", e);
            }
        }
        bound = false;
        binding = false;
        service = null;
    }

    /**
     * Starts the main service as a foreground service. disableAutoSignIn keeps it from signing in
     * on its own (Svc reads the extra "disableAutoSignIn").
     */
    public void startForeground(Context context, boolean disableAutoSignIn) {
        Intent intent = new Intent(context, Svc.class);
        intent.putExtra("disableAutoSignIn", disableAutoSignIn);
        try {
            ContextCompat.startForegroundService(context, intent);
        } catch (Throwable e) {
            AppServices.logger().error("(SVC) Failed to start the service", e);
        }
    }

    /** Called once the bound service is there: it is started, so it outlives this binding. */
    public void initialize(Context context, boolean disableAutoSignIn) {
        startForeground(context, disableAutoSignIn);
    }
}
