package app.mda.client.impl;

import com.zenvovo.imda.sdk.utils.secure.ReferenceCleaner;

/**
 * Notifies the connection listener that the service has been disconnected.
 *
 * @see MdaServiceConnection
 */
class DisconnectedListenerTask implements Runnable {

    /**
     * Storing the pointer to the owning object
     */
    final MdaServiceConnection owner;

    /**
     * @param owner the {@link MdaServiceConnection} whose listener is notified
     *
     * @see MainThreadDispatcher#post(Runnable)
     */
    DisconnectedListenerTask(final MdaServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reached only when the service connection is lost; disconnect() does not lead here
        // because unbindService skips onServiceDisconnected.
        owner.listener.onCancel();
        ReferenceCleaner.getInstance().schedule();
    }

}
