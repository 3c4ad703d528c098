package shared.common.events;

/**
 * Told each time the event it was registered for happens (the service refreshes its state, the
 * main screen updates a contact).
 */
public interface EventCallback {
    void onEvent();
}
