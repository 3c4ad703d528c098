/*
 * Implements the client by binding an Android service and forwarding each call to the proxy held
 * by its MdaServiceConnection. setConnectionListener has to run first: it starts and binds the
 * service, and the connection fills in its service proxy and bound flag later from the binding
 * callbacks. The query, credential and subscription methods check isConnected, which needs both
 * the bind request accepted here and the connection's bound flag. They then call the proxy and
 * turn caught remote and runtime exceptions into MdaException. Connection outcomes reach the
 * listener as tasks posted to the main thread through MainThreadDispatcher, never as direct calls.
 */
package app.mda.client.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;

import app.mda.client.api.CredentialStore;
import app.mda.client.api.UserIdentity;
import app.mda.client.error.MdaException;
import app.mda.client.error.MdaServiceException;
import app.mda.client.impl.callback.ActionCallback;
import app.mda.client.impl.callback.AuthEventListener;
import app.mda.client.model.CredentialField;
import app.mda.client.model.EventType;
import app.mda.client.model.LogLevel;
import app.mda.client.model.ResultCode;
import app.mda.client.model.SessionState;
import app.mda.client.util.ValueTask;
import app.mda.client.util.log.LogUtils;

import com.zenvovo.imda.sdk.utils.secure.ReferenceCleaner;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MdaClientImpl implements MdaClient {
    private Context context;
    private MdaServiceConnection connection;
    /**
     * True only while the last bindService call returned true and disconnect has not run since; it
     * records the accepted request, while the live link is tracked by the connection's bound flag.
     */
    private boolean connected = false;

    /**
     * Read by the notifier tasks when they run on the main thread, so it is package-private and is
     * assigned before any of them is posted.
     */
    ActionCallback listener;

    MdaClientImpl(final Context context) {
        if (context == null) {
            throw new InvalidParameterException("Null parameter: context");
        }
        this.context = context;
        // One connection object serves this client for its whole life; bindService and
        // unbindService both receive it, and it keeps the listener lists across reconnects.
        connection = new MdaServiceConnection();
    }

    /**
     * Ensure of connectivity to the service
     *
     * @throws MdaException when the client is not connected to the service
     */
    private void ensureConnected() {
        if (!isConnected()) {
            throw new MdaException("Client not connected to MDA");
        }
    }

    @Override
    public SessionState getState() {
        ensureConnected();
        try {
            // A null from fromCode is treated like a remote failure, so callers only ever see
            // MdaException.
            SessionState result = SessionState.fromCode(connection.service.getState());
            if (result == null) {
                throw new MdaException("Failed to get MDA state");
            }
            return result;
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException e) {
            LogUtils.ignoreError(e);
            throw new MdaException("Failed to get MDA state");
        }
    }

    @Override
    public long getSdkVersion() {
        ensureConnected();
        Long version;
        try {
            version = connection.service.getSdkVersion();
            if (version == null) {
                throw new MdaException("Failed to get MDA SDK version");
            }
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException e) {
            LogUtils.ignoreError(e);
            throw new MdaException("Failed to get MDA SDK version");
        }
        return version;
    }

    /**
     * Never throws: a disconnected client and a failed remote call both yield
     * exceptionOnSdkClientSide; for example a RemoteException leaves code at that value's code,
     * and fromCode maps it back.
     */
    @Override
    public ResultCode getSdkStatus() {
        try {
            ensureConnected();
        } catch (MdaException ex) {
            LogUtils.ignoreError(ex);
            return ResultCode.exceptionOnSdkClientSide;
        }
        Long code = ResultCode.exceptionOnSdkClientSide.getCode();
        try {
            Long sdkStatus = connection.service.getSdkStatus(); // Checking SDK status
            if (sdkStatus != null) {
                code = sdkStatus;
            }
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException e) {
            LogUtils.ignoreError(e);
        }
        return ResultCode.fromCode(code.longValue());
    }

    @Override
    public void setConnectionListener(ActionCallback listener) {
        if (listener == null) {
            throw new InvalidParameterException("Null parameter: listener");
        }
        // Stored before any binding work so that a notifier posted below finds it when it runs.
        this.listener = listener;

        // Propagate our listener to the connection
        connection.setListener(listener);

        // When already connected no second bind is made; ConnectedNotifier still delivers onStart
        // asynchronously, the same way a fresh connection reports it.
        if (isConnected()) {
            // Report that we are already connected.
            MainThreadDispatcher.getInstance().post(new ConnectedNotifier(this));
        } else {
            // Any exception from starting or binding is reported as exceptionConnectingToService
            // through the listener instead of propagating, so the caller learns every outcome from
            // callbacks.
            try {
                Intent bindIntent = new Intent();
                // Declare the package of the intent
                bindIntent.setPackage(context.getPackageName());
                // Declare the target service
                bindIntent.setComponent(new ComponentName("com.zenvovo.imda",
                        "com.zenvovo.imda.sdk.MdaIdentityService"));
                // The service is started as well as bound; on Android a started service is not
                // destroyed when its last client unbinds.
                context.startService(bindIntent);
                // A true result only means the request was accepted; the connection's bound flag
                // is set later in onServiceConnected, so isConnected stays false until that
                // callback arrives.
                connected = context.bindService(
                        bindIntent,
                        connection,
                        Context.BIND_AUTO_CREATE);
                if (!connected) {
                    // On a rejected bind the listener gets serviceBindingFailed, and connected
                    // stays false, so disconnect will not call unbindService.
                    MainThreadDispatcher.getInstance().post(new ServiceBindingFailedNotifier(this));
                }
            } catch (Exception e) {
                // Fail in getting binding to Mda Service
                MainThreadDispatcher.getInstance().post(new ConnectionExceptionNotifier(this));
            }

        }
    }

    @Override
    public CredentialStore getAllCredentials() {
        ensureConnected();
        ReferenceCleaner.getInstance().schedule();
        // Passes an empty field list; fetchCredentials throws MdaException unless the service
        // reports success.
        return new CredentialMap(connection.fetchCredentials(new String[0]));
    }

    @Override
    public CredentialStore getCredentials(final CredentialField... fields) {
        ensureConnected();
        List<String> names = new ArrayList<>();
        // Each CredentialField is sent as its code; for example two fields become a two-element
        // array of their codes, and a null element throws NullPointerException here.
        for (CredentialField field : fields) {
            names.add(field.getCode());
        }
        ReferenceCleaner.getInstance().schedule();
        return new CredentialMap(connection.fetchCredentials(names.toArray(new String[0])));
    }

    @Override
    public CredentialStore getCredentials(final String... fields) {
        ensureConnected();
        ReferenceCleaner.getInstance().schedule();
        // Names are passed through unchanged, unlike the CredentialField overload, which converts
        // each field to its code first.
        return new CredentialMap(connection.fetchCredentials(fields));
    }

    @Override
    public void setCredentials(final Map values) {
        if (values == null) {
            throw new InvalidParameterException("Null parameter: credentials");
        }
        ensureConnected();
        Map credentials = new HashMap<>();
        // Every key must be a CredentialField and is replaced by its code; any other key type
        // fails the cast with ClassCastException before anything is sent.
        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
            credentials.put(((CredentialField) entry.getKey()).getCode(), entry.getValue());
        }
        Long code;
        try {
            code = connection.service.setCredentials(credentials);
            if (code == null) {
                throw new MdaException("Failed to set user credentials.");
            }
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException e) {
            LogUtils.ignoreError(e);
            throw new MdaException("Failed to set user credentials.");
        }

        // A non-success code throws just as a null code or a caught exception above does, so the
        // caller only returns normally when the service reported success.
        ResultCode result = ResultCode.fromCode(code.longValue());
        if (result != ResultCode.success) {
            throw new MdaException("Failed to set user credentials. Error: " + result.name());
        }
        ReferenceCleaner.getInstance().schedule();
    }

    @Override
    public UserIdentity getUserIdentity() {
        ensureConnected();
        ValueTask getUserIdentity = new UserIdentityTask(connection);
        Object result = null;
        try {
            // UserIdentityTask reads and validates the map; a caught exception, such as the
            // IllegalArgumentException thrown for an unrecognized field name, makes this method
            // return null instead of throwing.
            result = getUserIdentity.run();
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException e) {
            LogUtils.ignoreError(e);
        }
        return (UserIdentity) result;
    }


    @Override
    public void addEventListener(AuthEventListener listener) {
        if (listener == null) {
            throw new InvalidParameterException("Null parameter: listener");
        }
        // A live connection is needed because addListener may subscribe the callback immediately,
        // and a subscription failure propagates as MdaException.
        ensureConnected();
        connection.addListener(listener);
    }

    @Override
    public void subscribeEvent(EventType event, AuthEventListener listener) {
        if (event == null) {
            throw new InvalidParameterException("Null parameter: event");
        }
        if (listener == null) {
            throw new InvalidParameterException("Null parameter: listener");
        }
        ensureConnected();
        connection.addEventListener(event, listener);
    }

    @Override
    public void unsubscribeAll() {
        // Runs without ensureConnected; when there is no service proxy, the connection catches the
        // resulting exception and its listener lists are left as they were.
        connection.unsubscribeAll();
        ReferenceCleaner.getInstance().schedule();
    }

    @Override
    public void log(final LogLevel severity, final String message) {
        // Arguments are validated before the connection check, so null arguments throw even when
        // the client is disconnected.
        if (message == null) {
            throw new InvalidParameterException("Null parameter: message");
        }
        if (severity == null) {
            throw new InvalidParameterException("Null parameter: severity");
        }
        try {
            // Logging is best effort: without a connection the message is dropped, and remote
            // failures only go to LogUtils.ignoreError.
            ensureConnected();
        } catch (MdaException ex) {
            return;
        }
        try {
            connection.service.log(severity.getLevel(), message);
        } catch (SecurityException | BadParcelableException | IllegalArgumentException | NullPointerException
                | IllegalStateException | NetworkOnMainThreadException | UnsupportedOperationException
                | RemoteException | MdaServiceException e) {
            LogUtils.ignoreError(e);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        ReferenceCleaner.getInstance().schedule();
    }

    /**
     * Check if the service is connected or not.
     *
     * @return {@code true} if the service was bound and is currently connected, {@code false} otherwise
     */
    @Override
    public boolean isConnected() {
        // Both flags must hold. For example, after the service process dies, onServiceDisconnected
        // clears bound, and this reads false until the system reconnects, even though connected is
        // still true.
        return connected && connection.isBound();
    }

    /**
     * Disconnect from the underlying service, unsubscribing all listeners and unbinding it
     * when a bind request was accepted.
     */
    @Override
    public void disconnect() {
        // Only an accepted bind is unbound. connected is cleared first so isConnected turns false
        // at once, and unsubscribing before unbindService removes the callback through the proxy
        // while the binding is still held.
        if (connected) {
            connected = false;
            connection.unsubscribeAll();
            context.unbindService(connection);
            ReferenceCleaner.getInstance().schedule();
        } else {
            ReferenceCleaner.getInstance().schedule();
        }
    }
}
