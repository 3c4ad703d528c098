/*
 * Kotlin predicate that reports whether contacts may be used: the session must be unrestricted and
 * signed in, and the app config must enable contacts.
 */
package com.seldezo.ui;

import kotlin.jvm.functions.Function0;

import com.seldezo.platform.AppServices;

public final class ContactsCheckFunction implements Function0 {
    public final ContactsComponent owner;

    public ContactsCheckFunction(ContactsComponent owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Because of short-circuiting, the config value is read only after both session checks
        // pass.
        return Boolean.valueOf(!this.owner.session.isRestricted() && this.owner.session.isSignedIn() && ((Boolean) AppServices.getConfig().getContactsEnabled().getValue()).booleanValue());
    }
}
