package app.model;

import app.contacts.Contact;

/**
 * Told when a contact's member list is replaced; a listener that reports isFinished is dropped
 * after that round.
 */
public interface MembersListener {
    void onMembersChanged(Contact contact);

    boolean isFinished();
}
