package app.mda.client.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;

import app.mda.client.error.MdaException;
import app.mda.client.error.MdaServiceException;
import app.mda.client.impl.callback.ActionCallback;
import app.mda.client.impl.callback.AuthEventListener;
import app.mda.client.ipc.MdaCallback;
import app.mda.client.ipc.MdaService;
import app.mda.client.ipc.MdaServiceProxy;
import app.mda.client.model.EventType;
import app.mda.client.model.ResultCode;
import app.mda.client.util.log.LogUtils;

import com.zenvovo.imda.sdk.utils.secure.SecureString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One callback is registered with the service for all listeners. Subscribers are kept here and
 * events are fanned out locally.
 */
class MdaServiceConnection implements ServiceConnection {
    MdaService service;
    ActionCallback listener;
    List<AuthEventListener> subscribers = new ArrayList<>();
    Map<EventType, List<AuthEventListener>> eventSubscribers = new EnumMap<>(EventType.class);
    private MdaCallback callback;
    private boolean bound = false;
    private boolean subscribed = false;

    MdaServiceConnection() {
        // A single instance, so subscribe and unsubscribe always refer to the same callback
        // object.
        callback = new MdaEventCallbackImpl(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.service = MdaServiceProxy.asInterface(service);
        SingletonHolder.instance.setConnection(this); // Set MdaServiceConnection to the MainThreadDispatcher
        bound = true;
        // After a reconnect the callback is registered again if listeners remain. A failure there
        // is logged, onStart is still posted and the next added listener retries the subscription.
        if (hasSubscribers()) {
            // re-subscribe callback if has been attached event or global listeners
            try {
                subscribeAll();
            } catch (MdaException ex) {
                // Failed re-subscribing to MDA Service
                LogUtils.ignoreError(ex);
            }
        }
        // Posted after bound is set, so isConnected is already true inside onStart.
        SingletonHolder.instance.post(new ConnectedListenerTask(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Later calls through service throw NullPointerException, which the catch blocks turn into
        // MdaException or a default result.
        service = null;
        SingletonHolder.instance.clearConnection(this); // Free this MdaServiceConnection from the MainThreadDispatcher

        bound = false;
        subscribed = false;
        SingletonHolder.instance.post(new DisconnectedListenerTask(this));
    }

    private boolean hasSubscribers() {
        // True when either collection holds anything. Per-event lists are only removed by clear.
        return !(subscribers.isEmpty() && (eventSubscribers.isEmpty()));
    }

    private void subscribeAll() {
        try {
            service.subscribe(callback);
            subscribed = true;
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException ex) {
            throw new MdaException("Failed to subscribe to MDA SDK");
        }
    }

    void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    void unsubscribeAll() {
        try {
            // The lists are cleared only after unsubscribe succeeds; on failure the listeners are
            // kept.
            service.unsubscribe(callback);
            subscribed = false;
            subscribers.clear();
            eventSubscribers.clear();
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException e) {
            LogUtils.ignoreError(e);
        }
    }

    boolean isBound() {
        return bound;
    }

    void addListener(AuthEventListener listener) {
        // Set client events subscribers when no other subscription exists
        if (!hasSubscribers() || (bound && !subscribed)) {
            // Only the first listener, or one added while connected but not subscribed, triggers
            // subscribe. If it fails, MdaException is thrown
            // before the listener is stored.
            subscribeAll();
        }
        // Duplicate general listeners are ignored, while per-event lists accept duplicates.
        if (!subscribers.contains(listener)) {
            subscribers.add(listener);
        }
    }

    void addEventListener(EventType event, AuthEventListener listener) {
        // Set client events subscribers when no other subscription exists
        if (!hasSubscribers() || (bound && !subscribed)) {
            subscribeAll();
        }
        // Check listeners registered to the same event before adding the subscriber to the list
        List<AuthEventListener> listeners = eventSubscribers.get(event);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventSubscribers.put(event, listeners);
        }
        listeners.add(listener);
    }

    Map<String, SecureString> fetchCredentials(String... fields) {
        Map<String, SecureString> credentials = new HashMap<>();
        // Copied into a mutable list for the service call. The service fills credentials as an
        // output map.
        List<String> keys = new ArrayList<>(Arrays.asList(fields));
        Long code;
        try {
            code = service.getCredentials(keys, credentials);
            if (code == null) {
                throw new MdaException("Failed to get user credentials.");
            }
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException e) {
            LogUtils.ignoreError(e);
            throw new MdaException("Failed to get user credentials.");
        }
        ResultCode credsResult = ResultCode.fromCode(code.longValue());
        // The map is returned only on success; any other result throws MdaException naming it.
        if (credsResult != ResultCode.success) {
            throw new MdaException("Failed to get user app credentials. Result: " + credsResult.name());
        }

        return credentials;
    }

}
