package com.seldezo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chatitems.ChatItem;
import app.collections.ItemList;
import app.contacts.ContactItem;
import app.history.RemoteItem;
import app.links.Link;
import app.picture.cache.RefCounted;

import com.seldezo.client.core.Logger;
import com.seldezo.client.core.analytics.ChannelSource;
import com.seldezo.platform.TimeUtils;

import java.util.List;

/**
 * Texts, links and menu-item buttons of the contact, history and dialog screens.
 */
public final class ContactViews {
    private ContactViews() {
    }

    // ---------------------------------------------------------------- links

    /** The text with every link found in it (LinkFinder) made clickable. */
    public static CharSequence applyLinkSpans(CharSequence text, List<?> links) {
        if (text == null || links == null || links.isEmpty()) {
            return text;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        for (Object o : links) {
            if (!(o instanceof Link)) {
                continue;
            }
            Link link = (Link) o;
            int start = link.getStart();
            int end = link.getEnd();
            if (start >= 0 && end <= sb.length() && start < end) {
                sb.setSpan(new URLSpan(link.toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    public static CharSequence linkify(CharSequence text, List<?> links) {
        return applyLinkSpans(text, links);
    }

    /** Replaces the placeholder with linkText, linked to url. */
    public static CharSequence linkifyUrl(CharSequence text, String placeholder, CharSequence linkText, String url) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int ix = text.toString().indexOf(placeholder);
        if (ix < 0) {
            return sb;
        }
        CharSequence shown = (linkText != null) ? linkText : (url != null ? url : "");
        sb.replace(ix, ix + placeholder.length(), shown);
        if (url != null) {
            sb.setSpan(new URLSpan(url), ix, ix + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    private static final class ActionSpan extends ClickableSpan {
        private final String value;
        private final ViewActionListener listener;
        private final boolean underline;

        ActionSpan(String value, ViewActionListener listener, boolean underline) {
            this.value = value;
            this.listener = listener;
            this.underline = underline;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAction(value, widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(underline);
        }
    }

    /**
     * Shows text in the view as one link; a click tells listener (with value). underline draws
     * the link underlined.
     */
    public static void linkifyView(TextView view, CharSequence text, String value, ViewActionListener listener, boolean underline) {
        if (view == null) {
            return;
        }
        if (text == null) {
            view.setText(null);
            return;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(new ActionSpan(value, listener, underline), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(sb);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setLinkText(TextView view, CharSequence text, String value, ViewActionListener listener) {
        linkifyView(view, text, value, listener, true);
    }

    public static void setLinkAction(TextView view, CharSequence text, String value, ViewActionListener listener) {
        linkifyView(view, text, value, listener, true);
    }

    public static void linkifyTextWithAction(TextView view, CharSequence text, String value, ViewActionListener listener) {
        linkifyView(view, text, value, listener, true);
    }

    /**
     * Replaces the placeholder with linkText as a link; a click tells listener the placeholder
     * (the main screens' error text opens the problem report on "%submit_feedback%").
     */
    public static CharSequence createLink(CharSequence text, String placeholder, CharSequence linkText, ViewActionListener listener) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int ix = (placeholder != null) ? sb.toString().indexOf(placeholder) : -1;
        if (ix < 0) {
            return sb;
        }
        CharSequence shown = (linkText != null) ? linkText : "";
        sb.replace(ix, ix + placeholder.length(), shown);
        sb.setSpan(new ActionSpan(placeholder, listener, true), ix, ix + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /** Lets the links set in the view's text take clicks. */
    public static void makeClickable(TextView view) {
        if (view != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // ---------------------------------------------------------------- menu-item buttons

    /** The text view of a menu-item button: the view itself, its first text view, or a new one. */
    private static TextView textOf(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        TextView found = findText((ViewGroup) view);
        if (found == null) {
            found = new TextView(view.getContext());
            found.setGravity(android.view.Gravity.CENTER);
            ((ViewGroup) view).addView(found, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return found;
    }

    private static TextView findText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            if (c instanceof TextView) {
                return (TextView) c;
            }
            if (c instanceof ViewGroup) {
                TextView t = findText((ViewGroup) c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void setMenuText(View view, CharSequence text) {
        TextView tv = textOf(view);
        if (tv != null) {
            tv.setText(text);
        }
        if (view != null) {
            view.setContentDescription(text);
        }
    }

    public static void setMenuIcon(View view, String icon) {
        if (view instanceof android.widget.ImageView) {
            DrawableFactory.INSTANCE.setViewImage(view, icon);
            return;
        }
        TextView tv = textOf(view);
        if (tv == null) {
            return;
        }
        if (icon == null) {
            tv.setCompoundDrawables(null, null, null, null);
        } else {
            ImageLoaderFacade.applyTextStyled(tv, icon, IconStyle.DEFAULT);
        }
    }

    /**
     * Sets up a menu-item button: icon and text (either may be null), selected and disabled
     * state, and what a click does.
     */
    public static void bindMenuItem(View view, String icon, boolean selected, boolean disabled, CharSequence text, View.OnClickListener click) {
        if (view == null) {
            return;
        }
        if (icon != null) {
            setMenuIcon(view, icon);
        }
        if (text != null) {
            setMenuText(view, text);
        }
        view.setSelected(selected);
        view.setEnabled(!disabled);
        view.setClickable(true);
        view.setOnClickListener(click);
    }

    // ---------------------------------------------------------------- sharing

    /** Whether some app can send an SMS with body to number. */
    public static boolean isSmsIntentResolvable(String number, String body) {
        Context c = SeldezoBase.getInstance();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? Uri.encode(number) : "")));
        intent.putExtra("sms_body", body);
        return intent.resolveActivity(c.getPackageManager()) != null;
    }

    /**
     * Shares an invitation link: by SMS to the phone numbers in phones and by e-mail to the
     * addresses in emails, each through the app the user picks. source is where the invitation
     * started (user search, address book ...).
     */
    public static void sendInvitation(Activity activity, String link, ItemList phones, ItemList emails, ChannelSource source) {
        if (activity == null || link == null || link.isEmpty()) {
            return;
        }
        Logger.logInfo("(INVITE) Sharing an invitation (" + (source != null ? source.getValue() : "") + ")");
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; phones != null && i < phones.size(); i++) {
            if (numbers.length() > 0) {
                numbers.append(';');
            }
            numbers.append(Uri.encode(String.valueOf(phones.get(i))));
        }
        if (numbers.length() > 0) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
            sms.putExtra("sms_body", link);
            startInvitation(activity, sms);
        }
        if (emails != null && !emails.empty()) {
            String[] to = new String[emails.size()];
            for (int i = 0; i < to.length; i++) {
                to[i] = String.valueOf(emails.get(i));
            }
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            mail.putExtra(Intent.EXTRA_EMAIL, to);
            mail.putExtra(Intent.EXTRA_TEXT, link);
            startInvitation(activity, mail);
        }
    }

    private static void startInvitation(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.logError("(INVITE) No app to send the invitation with", e);
        }
    }

    /** The text copied when a channel is shared: its name and its link. */
    public static String buildShareChannelBody(String url, String channelName) {
        if (channelName == null || channelName.isEmpty()) {
            return url;
        }
        return channelName + "\n" + url;
    }

    // ---------------------------------------------------------------- recents

    /** The recent contact after the given one in the recents list, going round (PTT gesture keys). */
    public static app.contacts.ContactItem getNextContact(app.contacts.ContactItem current) {
        return stepRecent(current, 1);
    }

    /** The recent contact before the given one in the recents list, going round. */
    public static app.contacts.ContactItem getPreviousContact(app.contacts.ContactItem current) {
        return stepRecent(current, -1);
    }

    /** The first (most recent) contact of the recents list; null with no recents. */
    public static app.contacts.ContactItem findFirstContact() {
        return stepRecent(null, 1);
    }

    /** With no contact given, or one not in recents, the first recent one; null with no recents. */
    private static app.contacts.ContactItem stepRecent(app.contacts.ContactItem current, int direction) {
        com.seldezo.client.core.ClientSession client = com.seldezo.platform.AppServices.getClient();
        if (client == null) {
            return null;
        }
        java.util.ArrayList<app.contacts.ContactItem> contacts = new java.util.ArrayList<>();
        for (Object entry : client.getRecents().listEntries(false)) {
            if (entry instanceof app.chatitems.ChatItem && ((app.chatitems.ChatItem) entry).getRecord() != null) {
                contacts.add(((app.chatitems.ChatItem) entry).getRecord());
            }
        }
        if (contacts.isEmpty()) {
            return null;
        }
        int at = -1;
        for (int i = 0; current != null && i < contacts.size(); i++) {
            if (contacts.get(i).sameIdentity(current)) {
                at = i;
                break;
            }
        }
        if (at < 0) {
            return contacts.get(0);
        }
        return contacts.get((at + direction + contacts.size()) % contacts.size());
    }

    /**
     * The contact after the selected one in the given contact list, going round (a BLE button's
     * next-contact state); the first listed with none selected; null with an empty list.
     */
    public static app.contacts.ContactItem contactForCall(ItemList contacts) {
        return stepList(contacts, 1);
    }

    /** The contact before the selected one in the given contact list, going round. */
    public static app.contacts.ContactItem contactFromHistory(ItemList contacts) {
        return stepList(contacts, -1);
    }

    private static app.contacts.ContactItem stepList(ItemList contacts, int direction) {
        com.seldezo.client.core.ClientSession client = com.seldezo.platform.AppServices.getClient();
        if (contacts == null || client == null) {
            return null;
        }
        app.contacts.ContactItem current = client.getStatusHolder().getCurrent();
        synchronized (contacts) {
            int size = contacts.size();
            if (size == 0) {
                return null;
            }
            int at = -1;
            for (int i = 0; current != null && i < size; i++) {
                if (((app.contacts.ContactItem) contacts.get(i)).sameIdentity(current)) {
                    at = i;
                    break;
                }
            }
            return (app.contacts.ContactItem) contacts.get(at < 0 ? 0 : (at + direction + size) % size);
        }
    }

    // ---------------------------------------------------------------- map markers

    /**
     * The marker icon of a location on the map (LocationActivity): the contact's picture in a
     * circle (image once loaded, else the contact's initials tile) over a label with the age of
     * the location (the message's time, else the recent item's), so every refresh redraws the age.
     * A live location, someone else's, also names the contact in the label.
     */
    public static Bitmap createContactMapBitmap(Context context, boolean live, ContactItem contact, ChatItem recent, RemoteItem message, RefCounted image) {
        Resources res = context.getResources();
        int size = res.getDimensionPixelSize(net.beltator.R.dimen.contact_profile_icon_size_small);
        Bitmap avatar = AvatarBuilder.makeCircleBitmapFromImage(image, size, true, 0, 0);
        if (avatar == null) {
            boolean dark = (context instanceof SeldezoActivityBase) && !((SeldezoActivityBase) context).isLightTheme();
            RefCounted tile = AvatarBuilder.createDefaultImage(contact, dark);
            avatar = AvatarBuilder.makeCircleBitmapFromImage(tile, size, true, 0, 0);
            if (tile != null) {
                tile.release();
            }
        }
        long time = (message != null) ? message.getTimestamp() : ((recent != null) ? recent.getTimeMillis() : 0);
        String age = ListUtils.formatRelativeTime(time, TimeUtils.getDeviceTimeBase());
        String name = (live && (contact != null)) ? ContactDisplay.getDisplayName(contact) : null;
        String label = (name == null) ? age : ((age == null) ? name : name + " \u00b7 " + age);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(res.getDimension(net.beltator.R.dimen.normal_text_size) * 0.75f);
        text.setColor(res.getColor(net.beltator.R.color.text_primary_enabled_light));
        int pad = size / 8;
        int labelWidth = (label == null) ? 0 : (int) Math.ceil(text.measureText(label)) + 2 * pad;
        Paint.FontMetrics fm = text.getFontMetrics();
        int labelHeight = (label == null) ? 0 : (int) Math.ceil(fm.descent - fm.ascent) + pad;
        int width = Math.max(size, labelWidth);
        Bitmap b = Bitmap.createBitmap(width, size + labelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        if (avatar != null) {
            canvas.drawBitmap(avatar, (width - size) / 2f, 0, null);
            avatar.recycle();
        }
        if (label != null) {
            Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
            box.setColor(0xE6FFFFFF);
            RectF r = new RectF((width - labelWidth) / 2f, size, (width + labelWidth) / 2f, size + labelHeight);
            canvas.drawRoundRect(r, pad, pad, box);
            canvas.drawText(label, r.left + pad, size + pad / 2f - fm.ascent, text);
        }
        canvas.setBitmap(null);
        return b;
    }
}
