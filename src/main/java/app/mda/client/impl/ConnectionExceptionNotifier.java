package app.mda.client.impl;

import app.mda.client.model.ResultCode;

/**
 * Notifies the connection listener of an {@link MdaClientImpl} that connecting to the service
 * raised an exception.
 *
 * @see MdaClientImpl
 */
class ConnectionExceptionNotifier implements Runnable {

    /**
     * The client whose listener is notified
     */
    final MdaClientImpl owner;

    /**
     * @param owner the client whose listener is notified
     */
    ConnectionExceptionNotifier(final MdaClientImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted when startService or bindService throws; the exception itself is dropped and only
        // this code reaches the listener.
        owner.listener.onComplete(ResultCode.exceptionConnectingToService);
    }

}
