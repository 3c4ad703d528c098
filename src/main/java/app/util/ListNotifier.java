package app.util;

/**
 * Told when a list it watches (a contact's outgoing or pending queue) changes.
 */
public interface ListNotifier {
    void onItemAdded();

    void onItemRemoved();

    void onCleared();
}
