package app.mda.client.impl;

import app.mda.client.impl.callback.AuthEventListener;
import app.mda.client.model.EventType;

import com.zenvovo.imda.sdk.utils.secure.ReferenceCleaner;

import java.util.List;

/**
 * Dispatches an event received from the service to the subscribed listeners.
 *
 * @see MdaEventCallbackImpl
 */
class EventDispatchTask implements Runnable {

    /**
     * The event to be passed to the subscribed {@link AuthEventListener}s
     */
    final EventType event;

    /**
     * The callback that received the event.
     *
     * @see MdaEventCallbackImpl
     */
    final MdaEventCallbackImpl owner;

    /**
     * @param owner the {@link MdaEventCallbackImpl} that received the event
     * @param event the event to pass to the listeners
     *
     * @see MainThreadDispatcher
     */
    EventDispatchTask(final MdaEventCallbackImpl owner,
                      final EventType event) {
        this.owner = owner;
        this.event = event;
    }

    /**
     * Dispatch the event first to all general subscribers, then to the subscribers of this
     * specific event.
     *
     * @see MainThreadDispatcher#post(Runnable)
     */
    @Override
    public void run() {
        // Dispatch the given event to all subscribers, no matter which ones they are
        for (AuthEventListener subscriber : owner.owner.subscribers) {
            subscriber.onEvent(event);
        }
        // Now dispatch the event specifically to all listeners that declared themselves as
        // subscribers to a specific event
        List<AuthEventListener> eventSubscribers = owner.owner.eventSubscribers.get(event);
        // null when nothing ever subscribed to this event.
        if (eventSubscribers != null) {
            for (AuthEventListener subscriber : eventSubscribers) {
                subscriber.onEvent(event);
            }
        }
        ReferenceCleaner.getInstance().schedule();

    }

}
