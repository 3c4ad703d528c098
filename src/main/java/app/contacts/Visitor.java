/*
 * Callback that takes one contact item per dispatch call.
 */
package app.contacts;

public interface Visitor {
    void dispatch(ContactItem contactItem);
}
