package com.seldezo.ui;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;

/**
 * Contact names and labels of ContactDisplay under the name the menus, rows and profile screens
 * use, with the names those screens give to some of them.
 */
public class UiUtils extends ContactDisplay {
    public UiUtils() {
        super();
    }

    /** Text of the mute (forMute) or unmute menu item of a contact. */
    public static String getMuteLabel(ContactItem contact, boolean forMute) {
        return getMuteMenuText(contact, forMute);
    }

    // The screens hold their contacts as app.contacts.Contact; each such entry is a ContactItem.
    public static String getMuteLabel(app.contacts.Contact contact, boolean forMute) {
        return getMuteMenuText((ContactItem) contact, forMute);
    }

    public static String getDisplayName(app.contacts.Contact contact) {
        return getDisplayName((ContactItem) contact);
    }

    public static String getContactName(app.contacts.Contact contact) {
        return getContactName((ContactItem) contact);
    }

    /** The name a history entry shows for its author ("you" for oneself). */
    public static String getChannelUserName(ChannelUser author) {
        return getSenderName(author);
    }

    /** The default name of a kind of contact (user, channel, group). */
    public static String getTypeLabel(int type) {
        return getDefaultName(type);
    }

    /** The contact's display name, or name when it has none. */
    public static String formatName(ContactItem contact, String name) {
        return getDisplayNameForUser(contact, name);
    }

    /** The title of a profile screen: the contact's display name. */
    public static String getContactTitle(ContactItem contact) {
        return getContactDisplayName(contact);
    }

    /**
     * A notification toast's text: %user% and %channel% replaced by the sender's and the channel's
     * names, in bold; a missing name leaves its placeholder empty.
     */
    public static android.text.SpannableStringBuilder buildSpannable(String text, String user, String channel) {
        android.text.SpannableStringBuilder sb = new android.text.SpannableStringBuilder(text != null ? text : "");
        replaceBold(sb, "%user%", user);
        replaceBold(sb, "%channel%", channel);
        return sb;
    }

    private static void replaceBold(android.text.SpannableStringBuilder sb, String placeholder, String value) {
        int ix = sb.toString().indexOf(placeholder);
        if (ix < 0) {
            return;
        }
        String v = (value != null) ? value : "";
        sb.replace(ix, ix + placeholder.length(), v);
        sb.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), ix, ix + v.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
