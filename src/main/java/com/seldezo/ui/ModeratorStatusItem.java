/*
 * Contact row for the special names "admin" and "mute": it swaps in their localized secondary text
 * and a moderator or untrusted type icon, and defers to ContactRow's text for every other name.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.seldezo.platform.AppGlobals;

class ModeratorStatusItem extends ContactRow {
    ModeratorStatusItem() {
    }

    @Override // com.seldezo.ui.ContactRow
    protected CharSequence getSecondaryText(View v) {
        if (this.rawName != null && (this.rawName.equals("admin") || this.rawName.equals("mute"))) {
            return AppGlobals.getDeviceInfo().formatText(this.rawName);
        }
        return super.getSecondaryText(v);
    }

    @Override // com.seldezo.ui.ContactRow
    protected Drawable getTypeIcon() {
        if ("admin".equals(this.rawName)) return ImageLoader.loadDrawableWithFlags("ic_moderator", IconStyle.DEFAULT_PRIMARY, ContactDisplay.getListTextSize());
        if ("mute".equals(this.rawName)) return ImageLoader.loadDrawableWithFlags("ic_untrusted", IconStyle.DEFAULT_PRIMARY, ContactDisplay.getListTextSize());
        // Any other raw name gets no type icon.
        return null;
    }
}
