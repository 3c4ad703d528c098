package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;

import app.history.ConnectionEvent;

/**
 * Contact row binding of ContactDisplay under the name the list rows use, with the icon sizes and
 * texts those rows ask for by their own names.
 */
public class ContactIconBinder extends ContactDisplay {
    public ContactIconBinder() {
        super();
    }

    /** Size of the small icons drawn inside list rows (type, role, explicit content). */
    public static int getIconSize() {
        return getListTextSize();
    }

    /** The large status icon of a contact. */
    public static int getLargeIconSize() {
        return getContactStatusIconSize(false);
    }

    public static int getStatusIconSize(boolean small) {
        return getContactStatusIconSize(small);
    }

    /** The icon shown beside a subtitle that is a count of users. */
    public static Drawable getCountBadge() {
        return ImageLoaderFacade.loadDrawableWithFlags("ic_people", IconStyle.DEFAULT_SECONDARY, getListTextSize());
    }

    public static SpannableStringBuilder buildEmergencyMessage(String user, boolean initiated, boolean byOther, ConnectionEvent event) {
        return createEmergencyText(user, initiated, byOther, event);
    }

    public static SpannableStringBuilder buildShiftEndMessage(String name) {
        return createShiftEndText(name);
    }
}
