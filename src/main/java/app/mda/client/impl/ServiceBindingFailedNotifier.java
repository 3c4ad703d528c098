package app.mda.client.impl;

import app.mda.client.model.ResultCode;

/**
 * Notifies the connection listener of an {@link MdaClientImpl} that binding to the service failed.
 *
 * @see MdaClientImpl
 */
class ServiceBindingFailedNotifier implements Runnable {

    /**
     * The client whose listener is notified
     */
    final MdaClientImpl owner;

    /**
     * @param owner the client whose listener is notified
     */
    ServiceBindingFailedNotifier(final MdaClientImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted when bindService returns false; the listener gets onComplete with this code, not
        // onStart.
        owner.listener.onComplete(ResultCode.serviceBindingFailed);
    }

}
