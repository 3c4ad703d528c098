/*
 * A user entry built from an id with an empty name and 0, titled by its name field.
 */
package com.seldezo.ui;

import app.contacts.User;

class LocationItem extends User {
    LocationItem(LocationActivity activity, String id) {
        super(id, "", 0);
    }

    @Override
    public String getTitle()
    { return name; }
}
