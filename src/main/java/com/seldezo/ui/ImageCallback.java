/*
 * Callback that receives a ContactGroup result through onResult.
 */
package com.seldezo.ui;

import app.roster.sort.ContactGroup;

public interface ImageCallback {
    void onResult(ContactGroup data);
}
