/*
 * Shared click listener that opens a crosslink when the clicked view's tag is a ContactInfo and
 * ignores any other tag.
 */
package com.seldezo.ui;

import android.view.View;

import app.contacts.ContactInfo;

public final class TagClickListener implements View.OnClickListener {
   /**
    * The only instance; the private constructor stops others from being created, and the class
    * keeps no state.
    */
   public static final TagClickListener INSTANCE = new TagClickListener();

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        // A null tag fails the instanceof test, so nothing happens.
        if (tag instanceof ContactInfo) {
            App.showCrosslink((ContactInfo) tag);
        }
    }

   private TagClickListener() {
   }
}
