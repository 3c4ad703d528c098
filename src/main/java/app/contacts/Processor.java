/*
 * Callback pairing a handle method for contact items with an isReady check.
 */
package app.contacts;

public interface Processor {
    void handle(ContactItem item);
    boolean isReady();
}
