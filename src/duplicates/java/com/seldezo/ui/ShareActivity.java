/*
 * Screen for sharing a set of messages for one contact, taking the contact type, contact name and
 * message ids from the launching intent. onCreate resolves the contact and exits early when the
 * contact or the ids are missing. The share action in the options menu either hands shareText to
 * the system chooser or starts a ShareMessagesTask with the edited title and description. The
 * running task is kept in sendTask so that a progress cancel or onDestroy can cancel it.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.ShareTask;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;

import lib.core.strings.LocalizedStrings;

import app.contacts.Contact;
import framework.common.entities.contacts.DirectContact;
import app.contacts.GroupContact;

import net.beltator.R;
import com.seldezo.client.core.ShareMessagesTask;

@SuppressLint("Registered")
public class ShareActivity extends SeldezoActivity {
    /**
     * Sends shareText through a chooser started with request code 44, which onActivityResult
     * matches in order to finish. The activity is closed whether or not the chooser started; a
     * Throwable from startActivityForResult only adds an error message and a log line before
     * closing.
     */
    final void shareAsText() {
        String data = shareText;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, data);
        intent.setType("text/plain");
        boolean started = false;
        try {
            startActivityForResult(Intent.createChooser(intent, AppServices.getStrings().get("menu_share")), 44);
            started = true;
        }
        catch (Throwable e) {
        }
        if (started) {
            closeActivity();
            return;
        }
        showError(AppServices.getStrings().get("share_messages_error"));
        Log.error("(SHARE) Failed to share using the system selector");
        closeActivity();
    }

    /**
     * Clears sendTask before cancelling, so a second call, or onDestroy afterwards, finds null and
     * does not cancel the same task again.
     */
    public void onShareCancelled() {
        ShareTask st = sendTask;
        sendTask = null;
        if (st != null) {
            st.cancel();
        }
    }

    /**
     * With no contact the title stays empty and the two labels keep their layout text. The menu is
     * invalidated afterwards so onPrepareOptionsMenu runs again.
     */
    @Override
    protected void refreshMainUi() {
        LocalizedStrings strings = AppServices.getStrings();
        String title;
        if (contact != null) {
            title = strings.get("share_messages_title");
            ((TextView)findViewById(R.id.share_messages_title_label)).setText(strings.get("share_messages_title_label"));
            ((TextView)findViewById(R.id.share_messages_description_label)).setText(strings.get("share_messages_description_label"));
        } else {
            title = "";
        }
        setTitle(title);
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Results that arrive after the activity is no longer active are ignored.
        if (!isActive()) {
            return;
        }

        switch (requestCode) {
            case 44:
                finish();
                break;
        }

    }

    public static final int CONTACT_TYPE_DIRECT = 0;

    private Contact contact;
    private String[] messageIds;
    private ShareTask sendTask;

    String shareKey;
    String initialTitle;
    String initialDescription;
    String pendingKey;
    String shareText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Intent intent = getIntent();

        // The value -1 marks a missing type: it matches no case, leaves contact null and ends the
        // activity below.
        int contactType = intent.getIntExtra("contactType", -1);
        String contactName = intent.getStringExtra("contactName");
        messageIds = intent.getStringArrayExtra("messageId");

        switch (contactType) {
            case CONTACT_TYPE_DIRECT:
                contact = new DirectContact(contactName);
                    break;
            // Types 1 and 4 look the name up among the client's contacts and fall back to a new
            // GroupContact for that name when no contact is found.
            case 1:
            case 4: {
                Contact c = ClientProvider.getClient().getContacts().getContactByName(contactName);
                contact = (c != null) ? c : new GroupContact(contactName);
            } break;
        }

        // An absent or empty messageId array also closes the screen, so later code may assume
        // there is at least one id.
        if ((contact == null) || (messageIds == null) || (messageIds.length <= 0)) {
            finish();
            return;
        }

        refreshMainUi();

        final EditText editTitle = (EditText) findViewById(R.id.share_messages_title_value);
        // Moves focus toward the title field 100 ms after setup, using the application's delayed
        // post.
        SeldezoBaseApplication.getInstance().postDelayed(new FocusRunnable(this, editTitle), 100L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareTask st = sendTask;
        sendTask = null;
        if (st != null) {
            st.cancel();
        }
        messageIds = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.menu_share) {
            KeyboardUtils.hide(this);
            if (messageIds != null) {
                String title = ((EditText) findViewById(R.id.share_messages_title_value)).getText().toString();
                String description = ((EditText) findViewById(R.id.share_messages_description_value)).getText().toString();
                // Both text comparisons treat null as empty. Example: with a non-empty shareKey, a
                // null initialTitle and an empty title field, the titles match; if the
                // descriptions match too, the text is shared directly, otherwise a
                // ShareMessagesTask is started with the edited values.
                if (!TextUtils.isEmpty(shareKey) &&
                    ((initialTitle != null ? initialTitle : "").equals(title != null ? title : "")) &&
                    ((initialDescription != null ? initialDescription : "").equals(description != null ? description : ""))) {
                    shareAsText();
                }
                else {
                    sendTask = new ShareMessagesTask(this, title, description);
                    // The progress dialog's cancel callback goes to onShareCancelled, which
                    // cancels this task.
                    showProgress(AppServices.getStrings().get("share_messages_working"), () -> onShareCancelled());
                    sendTask.start(AppServices.getClient(), messageIds, title, description);
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            KeyboardUtils.hide(this);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated preparation from adding a second share item.
        menu.clear();
        MenuItem share = menu.add(0, R.id.menu_share, 0, AppServices.getStrings().get("menu_share"));
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        setMenuIcon(share, false, true, "ic_share");
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (contact != null) {
            String user = null;

            // Only type 1 contacts pass their name as the analytics user; all others send null.
            // The tracked path embeds the contact label, as in /Details/<label>/ShareMessages.
            if (contact.getType() == 1) {
                user = contact.getName();
            }

            Analytics.getInstance().track(("/Details/" + contact.getLabel() + "/ShareMessages"), user);
        }
    }
}
