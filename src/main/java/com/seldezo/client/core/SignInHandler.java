/*
 * Receives the result of a config fetch and finishes sign-in on the session's async runner. On
 * success it signs out any busy or pending connection and stores the config, either in the session
 * or in a copied account. It then reports success to the connection task and signs in. On error it
 * reports a parameters or network failure, and signs in with the original account only when there
 * is no connection task. Both paths clear the connection manager's callback first and release the
 * manager last.
 */
package com.seldezo.client.core;

import app.collections.EntryDescriptor;
import app.collections.ErrorListener;
import app.collections.ErrorType;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppVersion;
import com.seldezo.ui.SeldezoBase;

class SignInHandler implements ErrorListener {
    final ClientSession
        client;
    final AccountRecord
        account;
    final EntryDescriptor
        credentials;
    final CustomizationCallback
        connectionTask;
    final Dispatcher
        configOverride;
    final ConnectionMode
        completion;
    final SignInContext
        listener;

    SignInHandler(ClientSession client, AccountRecord account,
            EntryDescriptor credentials, CustomizationCallback connectionTask,
            Dispatcher configOverride, ConnectionMode completion, SignInContext listener)
    {
        this.client = client;
        this.account = account;
        this.credentials = credentials;
        this.connectionTask = connectionTask;
        this.configOverride = configOverride;
        this.completion = completion;
        this.listener = listener;
    }

    @Override
    public void onMessage(String config) {
        // The fields are copied into locals, which the lambda below captures.
        ClientSession client = this.client;
        AccountRecord account = this.account;
        EntryDescriptor credentials = this.credentials;
        CustomizationCallback connectionTask = this.connectionTask;
        Dispatcher dispatcher = this.configOverride;
        ConnectionMode m = this.completion;
        SignInContext signInContext = this.listener;

        client.runAsync(() -> {
                client.setAlwaysShowContacts(false);
                AppLog.postEvent(72, client);
                // An existing busy or pending connection is signed out first, using the session's
                // current username and account name.
                if (client.connectionManager.isBusy() || client.connectionManager.isPending()) {
                    client.signOut(true, client.getUsername(),
                            client.getAccountName(), true, null, null);
                }
                client.resetErrorCode();
                AccountRecord info = account;
                // If the app is not ready, the fetched config and device id go into a new AccountImpl
                // built from the account. That one is signed in instead, and the session's
                // username field is not set.
                if (AppVersion.isAppReady()) {
                    client.setUsernameField(config);
                } else {
                    AccountImpl updated = new AccountImpl(account);
                    updated.setServerConfig(credentials, config);
                    updated.setDeviceId(client.accountManager.getUnusedDeviceId());
                    info = updated;
                }
                // The callback is cleared and event 72 is posted again before completion is
                // reported.
                client.connectionManager.setCallback(null);
                AppLog.postEvent(72, client);
                // Falls back to the UI dispatcher when no dispatcher override was given.
                Dispatcher d2 = dispatcher != null ? dispatcher : SeldezoBase.getUiDispatcher();
                // Success is reported to the connection task before signIn runs.
                CustomizationCallback.succeed(connectionTask, d2);
                AppGlobals.getLogger().logInfo("Successfully fetched config, completing sign in now");
                client.signIn(info, m, false, signInContext, null);
                // Released last, after signIn has been called.
                client.connectionManager.release();
        });
    }

    @Override
    public void onError(ErrorType errorType) {
        ClientSession client = this.client;
        CustomizationCallback connectionTask = this.connectionTask;
        AccountRecord account = this.account;
        ConnectionMode m = this.completion;
        SignInContext signInContext = this.listener;
        Dispatcher dispatcher = this.configOverride;

        client.runAsync(() -> {
                Dispatcher d2 = dispatcher;
                client.connectionManager.setCallback(null);
                AppLog.postEvent(72, client);
                // With no connection task to notify, sign-in still goes ahead with the unchanged
                // account; with a task, only the failure is reported.
                if (connectionTask == null) {
                    client.signIn(account, m, false, signInContext, null);
                }
                // Only a validation error maps to PARAMETERS; every other error type, including
                // null, maps to NETWORK.
                FetchError errCode = errorType == ErrorType.ERROR_VALIDATION ?
                        FetchError.PARAMETERS : FetchError.NETWORK;
                if (d2 == null) {
                    d2 = SeldezoBase.getUiDispatcher();
                }
                // fail is called even when connectionTask is null.
                CustomizationCallback.fail(connectionTask, d2, errCode);
                client.connectionManager.release();
        });
    }
}
