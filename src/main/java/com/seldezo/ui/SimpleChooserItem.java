/*
 * Fixed chooser entry that returns the title, icon and position given at construction. It ignores
 * observers, matches no event and has nothing to refresh. The SeldezoActivityBase argument is not
 * stored.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;

import com.seldezo.client.core.events.Event;

class SimpleChooserItem implements StatusItem
{
    /**
     * pos is reported unchanged by getPosition.
     */
    SimpleChooserItem(SeldezoActivityBase base, CharSequence text, Drawable icon, int pos) {
        this.title = text;
        this.icon = icon;
        this.level = pos;
    }

    private final CharSequence title;
    private final Drawable icon;
    private final int level;

    @Override
    public CharSequence getStatusText() {
        return title;
    }

    @Override
    public int getPosition() {
        return level;
    }

    @Override
    public void setObserver(ActionCallback callback) {
    }

    @Override
    public boolean matches(Event e) {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }
}
