package com.seldezo.ui;

import app.roster.sort.ContactGroup;

interface ImageCallback {
    void onResult(ContactGroup data);
}
