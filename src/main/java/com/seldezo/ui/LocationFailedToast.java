/*
 * Runnable that shows a toast saying locating a contact failed, with the contact's name put in
 * place of %user% as a link.
 */
package com.seldezo.ui;

import app.contacts.Contact;

import com.seldezo.platform.AppServices;

import net.beltator.R;

public final class LocationFailedToast implements Runnable {
    public final Contact contact;

    @Override
    public final void run() {
        Contact contact = this.contact;
        int activityCount = MainActivity.defaultValue;
        // The link style follows the dark theme setting: white text on the dark theme, black
        // otherwise.
        Svc.showToast(
                ListViewHelper.formatLink(AppServices.getStrings().get("toast_location_failed"), "%user%",
                        UiUtils.getContactName(contact),
                        ((Boolean) AppServices.settings.getDarkTheme().getValue()).booleanValue() ?
                        R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link), null);
    }

    public LocationFailedToast(Contact contact) {
        this.contact = contact;
    }
}
