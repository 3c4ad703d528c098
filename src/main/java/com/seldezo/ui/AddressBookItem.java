/*
 * A contact-list row standing for the address book entry rather than a real contact. It binds with
 * a null contact and shows fixed localized texts and an address-book icon. It strips the click,
 * selection and connect-button behaviour from the row. show() stores the counter before rebinding
 * through the base row, so getSubtitle and bindCounter read the new value. Visibility changes of
 * the row view are passed to a weakly held listener as item event 16.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.ui.viewevents.ViewVisibilityListener;

import java.lang.ref.WeakReference;

import net.beltator.R;

class AddressBookItem extends ContactRow implements ViewVisibilityListener {
    private int counterValue;
    /**
     * Held weakly so the row does not keep the listener alive; resetState drops it.
     */
    private WeakReference listener;

    // Если значение счетчика больше нуля, в строке будет показываться другой текст.
    public void show(int counterValue, boolean showEditor) {
        // Stored before the bind below, so any override reached during binding sees the new count.
        this.counterValue = counterValue;
        super.bindContact(null, ScreenKind.CONTACT_LIST, false, showEditor);
    }

    @Override
    public long getSortIndex() {
        // Every instance reports the same sort index, 0.
        return 0;
    }

    @Override
    protected CharSequence getSecondaryText(View convertView) {
        return AppGlobals.getDeviceInfo().formatName("address_book_contacts_title");
    }

    @Override
    protected void bindContentView(View convertView) {
        clearClickable(convertView);
    }

    @Override
    protected CharSequence getSubtitle() {
        // A positive counter adds the info subtitle; zero or below gives no subtitle at all.
        return (counterValue > 0) ? AppGlobals.getDeviceInfo().formatName("address_book_contacts_info") : null;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    @Override
    protected void bindClickListener(View convertView) {
        clearClickListener(convertView);
    }

    /**
     * The view must be a LinearLayoutEx, or the cast throws ClassCastException.
     */
    @Override
    protected void bindVisibilityEvents(View convertView) {
        ((LinearLayoutEx)convertView).setVisibilityEvents(this);
    }

    @Override
    public void resetState() {
        super.resetState();

        listener = null;
    }

    public void setListener(ContactEventListener listener) {
        // A null listener stores null rather than a reference that wraps null, so the check in
        // onVisibilityChanged skips it.
        this.listener = (null != listener) ? new WeakReference(listener) : null;
    }

    @Override
    public void onVisibilityChanged(View view) {
        if (null != listener) {
            // get() returns null once the listener has been collected, and then no event is sent.
            ContactEventListener parent = (ContactEventListener)listener.get();
            if (null != parent)
                parent.onItemEvent(null, 16);
        }
    }

    @Override
    protected void bindCounter(View convertView) {
        // Zero or a negative count falls back to the base counter binding.
        if (counterValue <= 0) {
            super.bindCounter(convertView);
            return;
        }
        TextView counter = (TextView) convertView.findViewById(R.id.counter_text);
        counter.setText(MediaUtils.formatCompactCount(counterValue));
        // The count is written into the text view, while the whole row view is made visible and
        // non-interactive.
        convertView.setOnClickListener(null);
        convertView.setTag(null);
        convertView.setFocusable(false);
        convertView.setClickable(false);
        convertView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindProfileIconWithFilter(View convertView, ProfileImageView profileIcon, boolean scrolling, boolean slowConnection, ClientSession session, ScreenKind screen, boolean selected) {
        // Tiles, status and foreground are cleared first, so nothing from an earlier bind stays
        // over the fixed icon.
        profileIcon.clearTiles();
        profileIcon.setStatusDrawable(null, 0.0f);
        profileIcon.setForegroundDrawable(null);

        ImageLoaderFacade.applyViewText(profileIcon, "ic_address_book");
    }

    @Override
    protected void bindConnectButton(ImageButton connectButton) {
        connectButton.setOnClickListener(null);
        connectButton.setFocusable(false);
        connectButton.setClickable(false);
        connectButton.setVisibility(View.GONE);
        connectButton.setContentDescription("");
    }

    /**
     * Left empty so the icon set in bindProfileIconWithFilter is not cleared.
     */
    @Override
    protected void clearAvatar(ProfileImageView profileIcon, boolean visible) {
    }

    @Override
    public int getType() {
        // Fixed type -2 for this row kind.
        return -2;
    }
}
