/*
 * Receives actions from list rows: a contact by uid, a group by id, or a ContactGroup item, each
 * together with the view that triggered it.
 */
package com.seldezo.ui;

import android.view.View;

import app.picture.cache.Contact;
import app.picture.cache.RefCounted;
import app.roster.sort.ContactGroup;

public interface ItemActionListener {

    void onContactAction(int requestCode, String uid, View v, RefCounted picture);

    void onGroupAction(int requestCode, String id, View v, Contact user);

    void onItemAction(ContactGroup item, View v, RefCounted picture);
}
