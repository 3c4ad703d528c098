package app.mda.client.impl;

/**
 * Notifies the connection listener that the service has been connected.
 *
 * @see MdaServiceConnection
 */
class ConnectedListenerTask implements Runnable {

    /**
     * Storing the pointer to the owning object
     */
    final MdaServiceConnection owner;

    /**
     * @param owner the {@link MdaServiceConnection} whose listener is notified
     *
     * @see MainThreadDispatcher#post(Runnable)
     */
    ConnectedListenerTask(final MdaServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The listener was set by setConnectionListener before bindService, so it is non-null once
        // the service connects.
        owner.listener.onStart();
    }

}
