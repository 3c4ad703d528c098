package app.mda.client.impl;

/**
 * Notifies the connection listener of an {@link MdaClientImpl} that is already connected.
 *
 * @see MdaClientImpl
 */
class ConnectedNotifier implements Runnable {

    /**
     * The client whose listener is notified
     */
    final MdaClientImpl owner;

    /**
     * @param owner the client whose listener is notified
     */
    ConnectedNotifier(final MdaClientImpl owner) {
        this.owner = owner;
    }

    /**
     * The listener was set before this task was posted, so it is non-null here.
     */
    @Override
    public void run() {
        owner.listener.onStart();
    }

}
