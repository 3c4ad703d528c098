package com.seldezo.client.core.extras;

/**
 * An extra entry shown with a contact (Contact.getExtraItems). No contact kind in the app
 * offers any, so the lists are always empty; the type only names what they hold.
 */
public interface ExtraItem {
}
