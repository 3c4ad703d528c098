package app.mda.client.impl;

import app.mda.client.api.CredentialStore;
import app.mda.client.api.UserIdentity;
import app.mda.client.error.MdaException;
import app.mda.client.impl.callback.ActionCallback;
import app.mda.client.impl.callback.AuthEventListener;
import app.mda.client.model.CredentialField;
import app.mda.client.model.EventType;
import app.mda.client.model.LogLevel;
import app.mda.client.model.ResultCode;
import app.mda.client.model.SessionState;

import java.util.Map;

/**
 * Client for the MDA identity service. Call setConnectionListener first: it binds the service, and
 * the outcome reaches the listener on the main thread. In MdaClientImpl, most calls throw
 * MdaException until the service is bound and connected. Four calls do not throw for that reason.
 * getSdkStatus returns exceptionOnSdkClientSide instead, log does nothing, and unsubscribeAll and
 * disconnect only schedule cleanup. getUserIdentity returns null, rather than throwing, when the
 * service call fails. getCredentials with CredentialField values declares no MdaException, but the
 * implementation can still throw it. setCredentials expects CredentialField keys.
 */
public interface MdaClient {

    /**
     * Check if the client is connected to the service.
     *
     * @return {@code true} if the service was bound and is currently connected, {@code false} otherwise
     */
    boolean isConnected();

    /**
     * Get the current state of the MDA session
     *
     * @return an instance of {@link SessionState}
     * @throws MdaException if cannot get the MDA state
     */
    SessionState getState() throws MdaException;

    /**
     * Get the MDA's SDK version
     *
     * @return the MDA SDK version
     * @throws MdaException if cannot get the MDA SDK version
     */
    long getSdkVersion() throws MdaException;

    /**
     * Get the SDKs status
     *
     * @return a {@link ResultCode} describing the SDK status
     */
    ResultCode getSdkStatus();

    /**
     * Set a listener for the client connection to the service and connect to the service if needed.
     * The listener is notified about the outcome of the connection.
     *
     * @param listener the listener to notify about the connection
     */
    void setConnectionListener(ActionCallback listener);

    /**
     * Disconnect from the underlying service.
     */
    void disconnect();

    /**
     * Add a listener that receives all authentication events.
     *
     * @param listener the listener to attach
     */
    void addEventListener(AuthEventListener listener);

    /**
     * Set client events subscribers related to a specific {@link EventType} event.
     *
     * @param event the event to listen
     * @param listener the listener to attach
     * @throws MdaException if the client cannot subscribe to the service events
     */
    void subscribeEvent(EventType event, AuthEventListener listener) throws MdaException;

    /**
     * Unsubscribe all the listeners from all the events
     */
    void unsubscribeAll();

    /**
     * Get information about the current user identity.
     *
     * @return an instance of {@link UserIdentity}, containing user identifiers.
     * @throws MdaException if the client is not connected
     */
    UserIdentity getUserIdentity() throws MdaException;

    /**
     * Get user credentials for the given fields.
     *
     * @param fields the credentials to get
     * @return an instance of {@link CredentialStore}, containing user credentials.
     */
    CredentialStore getCredentials(CredentialField... fields);

    /**
     * Get user credentials for the given fields.
     *
     * @param fields the credentials to get
     * @return an instance of {@link CredentialStore}, containing user credentials.
     * @throws MdaException if cannot get the user credentials
     */
    CredentialStore getCredentials(String... fields) throws MdaException;

    /**
     * Get user credentials for all target applications.
     *
     * @return an instance of {@link CredentialStore}, containing user credentials.
     * @throws MdaException if cannot get the user credentials
     */
    CredentialStore getAllCredentials() throws MdaException;

    /**
     * Set user credentials for target applications.
     *
     * @param credentials a {@link Map} that maps application credential {@link CredentialField}s
     *                    with the corresponding values
     */
    void setCredentials(Map credentials);

    /**
     * Write a log entry in MDA's log.
     *
     * @param severity the severity of the message
     * @param message the message to be logged
     */
    void log(LogLevel severity, String message);

}
