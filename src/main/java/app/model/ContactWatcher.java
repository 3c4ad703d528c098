package app.model;

import app.contacts.Contact;

/**
 * Watches one contact. onChanged runs on each change; a watcher that reports isFinished is
 * dropped after that round.
 */
public interface ContactWatcher {
    void onChanged(Contact contact);

    boolean isFinished();
}
