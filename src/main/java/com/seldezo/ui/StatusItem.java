/*
 * Contract for a status entry: its icon, text and position, a test for which events concern it, a
 * refresh hook and an observer setter.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;

import com.seldezo.client.core.events.Event;

public interface StatusItem {
   Drawable getIcon();

   int getPosition();

   /**
    * ConnectionStatusItem returns true only for event type 112.
    */
   boolean matches(Event event);

   void refresh();

   void setObserver(ActionCallback observer);

   CharSequence getStatusText();
}
