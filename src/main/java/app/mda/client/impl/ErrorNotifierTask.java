package app.mda.client.impl;

import app.mda.client.impl.callback.ActionCallback;

/**
 * Reports the result code of a {@link StubMdaClient} to a connection listener.
 */
class ErrorNotifierTask implements Runnable {

    /**
     * The client whose result code is reported.
     */
    final StubMdaClient owner;

    /**
     * Pointer to the to be notified listener.
     */
    final ActionCallback listener;

    /**
     * @param owner the {@link StubMdaClient} whose result code is reported
     * @param listener the listener to be notified
     * @see ActionCallback
     */
    ErrorNotifierTask(final StubMdaClient owner,
                             final ActionCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Reports the stub's fixed reason, such as mdaIsNotInstalled from MdaClientFactory. This
        // task only calls onComplete, never onStart.
        listener.onComplete(owner.reason);
    }

}
