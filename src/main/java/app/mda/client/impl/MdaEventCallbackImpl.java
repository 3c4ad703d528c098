package app.mda.client.impl;

import app.mda.client.ipc.MdaEventCallbackBase;
import app.mda.client.model.EventType;

/**
 * Receives event callbacks from the MDA service and dispatches them on the main thread.
 *
 * @see EventDispatchTask
 */
class MdaEventCallbackImpl extends MdaEventCallbackBase {

    final MdaServiceConnection owner;

    /**
     * @param owner the {@link MdaServiceConnection} whose listeners receive the events
     *
     * @see MainThreadDispatcher
     */
    MdaEventCallbackImpl(final MdaServiceConnection owner) {
        this.owner = owner;
    }

    /**
     * Implementation of {@code MdaCallback.onEvent(int)}
     *
     * @param what the code of the event that is being propagated
     */
    @Override
    public void onEvent(int what) {
        // Retrieve the event corresponding to the passed code.
        EventType event = EventType.fromCode(what);
        // Codes that EventType does not map are dropped without notifying anyone.
        if (event == EventType.unknown) {
            return;
        }
        // Dispatch always runs on the main thread, whatever thread delivered the code, so
        // listeners and subscriber lists are only touched there.
        MainThreadDispatcher.getInstance().post(new EventDispatchTask(this, event));
    }

}
