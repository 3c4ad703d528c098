/*
 * Drives the add-user search screen. performSearch either resets the screen for an empty query or
 * runs a SearchUsersTask on the client's worker, and the result arrives later through onEvent.
 * onEvent stores the found contacts, marks the ones already in the contact list and toggles the
 * not-found text and invite button. clearResults turns the stored users into rows of the results
 * list's adapter. setListLoading picks the flipper page from the query text and the adapter's row
 * count, and activity results with certain codes are passed straight back to the caller.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.SearchUsersTask;
import com.seldezo.client.core.events.ContactsEvent;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;

import com.seldezo.client.core.events.ErrorEvent;
import com.seldezo.client.core.events.Event;
import app.contacts.Contact;
import app.contacts.User;
import lib.core.strings.LocalizedStrings;
import app.collections.ItemList;
import com.seldezo.platform.ObjectList;
import lib.core.util.StringCompare;

import net.beltator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page for finding users by name and adding them as contacts.
 * Contacts can also be imported from the phone's address book or added by scanning a code,
 * and a user who isn't found can be invited by e-mail.
 */
public class AddUserActivity extends AddContactActivity {
	
	/**
	 * Latest search result taken from the event, possibly null or empty; clearResults reads it to
	 * build the rows.
	 */
	private ItemList foundContacts;
    private TextView importTitleView;
    private TextView notFoundText;
    private Button inviteButton;
    private Button importContactsButton;
    private Button scanContactButton;
	
	/**
	 * Shows the progress overlay with the inviting text on the given activity rather than on this.
	 */
	static void showInvitingProgress(AddUserActivity activity) {
		activity.showProgress(AppServices.getStrings().get("invite_friends_inviting"));
	}
	
	/**
	 * Chooses the flipper page: 1 when the search text is empty, otherwise 0 if the results
	 * adapter has rows, 2 if it has none, and 3 when the list or its adapter is missing. Example:
	 * query "ann" with three rows gives page 0.
	 */
	@Override
	void setListLoading(boolean show) {
        int page;
		if (TextUtils.isNullOrEmpty(ListViewHelper.getText(searchEdit))) {
            page = 1;
		}
		else {
            ListViewEx list = resultsList;
            if (list != null) {
                ContactListAdapter a = ListViewHelper.getContactAdapter(list);
                page = a != null ? (a.getCount() > 0 ? 0 : 2) : 3;
            }
            else {
                page = 3;
            }
		}		
		showPage(show, page);
	}	
	
	/**
	 * Sets every label from the current strings; the invite button's %email% placeholder gets the
	 * last query, or empty text when there is none.
	 */
	@Override
	protected void applyStrings() {
		LocalizedStrings ls = AppServices.getStrings();
		setTitle(ls.get("add_contact_title"));
        searchButton.setContentDescription(ls.get("button_search"));
        searchEdit.setHint(ls.get("add_contact_enter_name_no_email"));
        importTitleView.setText(ls.get("add_contact_import_title"));
        importContactsButton.setText(ls.get("add_contact_import_contacts"));
        scanContactButton.setText(ls.get("add_contact_scan_contact"));
        notFoundText.setText(ls.get("add_contact_no_users_found"));
        inviteButton.setText(ls.get("invite_email_to_install").replace("%email%", lastQuery != null ? lastQuery : ""));
    }	
	
	/**
	 * Runs after the superclass has handled the event, and does nothing once flipper is null.
	 */
	@Override
	public void onEvent(Event e) {
		super.onEvent(e);
		if (flipper == null) {
			return;
		}
        switch (e.getType()) {
            // For a search result, each entry of type 0 is looked up by name in the client's
            // contact list. It is marked visible only when found there, and then takes the
            // existing contact's read marker without notifying.
            case 14: {
                ContactsEvent ce = (ContactsEvent)e;
                foundContacts = ce.contacts;
                if ((foundContacts != null) && (foundContacts.size() > 0)) {
                    for (int i = 0; i < foundContacts.size(); i++) {
                        Contact c = (Contact)foundContacts.get(i);
                        if (c.getType() == 0) {
                            Contact existing = ClientProvider.getClient().getContactList().findUser(c.getName());
                            c.setVisible(existing != null);
                            if (existing != null) {
                                c.applyReadMarkerSilently(existing.getTimeline());
                            }
                        }
                    }
                }
                // Search state is reset whether or not anything was found.
                resetSearch();
                // The not-found text appears only for a null or empty result.
                if ((foundContacts != null) && (foundContacts.size() > 0)) {
                    notFoundText.setVisibility(View.GONE);
                    inviteButton.setVisibility(View.GONE);
                } else {
                    notFoundText.setVisibility(View.VISIBLE);
                    // An invitation can only be sent when the query is an e-mail address
                    inviteButton.setVisibility(StringCompare.isEmail(lastQuery) ? View.VISIBLE : View.GONE);
                }
                break;
            }
            case 4: {
                // Event type 4 is an ErrorEvent; its code 4 reports a duplicate contact.
                if (((ErrorEvent)e).getCode() == 4) {
                    showError(AppServices.getStrings().get("add_contact_duplicate"));
                }
                break;
            }
        }
	}
	
	/**
	 * Result codes 14 and 12 end this activity too: 14 forwards the returned intent to the caller,
	 * 12 forwards only the code. Other results go to handleResult first and reach the superclass
	 * only when it returns false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 14) {
            setResult(resultCode, data);
            finish();
            return;
        }
		if (resultCode == 12) {
			setResult(resultCode);
			finish();
			return;
		}
		if (handleResult(resultCode, data)) {
            return;
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		Analytics.getInstance().trackScreen("/AddUser", null);
	}

	/**
	 * saveState adds this screen's state after the superclass has saved its own.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}
	
	/**
	 * Binds the layout's views to the fields shared with the superclass (flipper, resultsList,
	 * searchEdit, searchButton) and to this class's own. They must be set before applyStrings or
	 * onEvent use them.
	 */
	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_user);
		flipper = (ViewFlipper)findViewById(R.id.add_contact_flipper);
		resultsList = (ListViewEx)findViewById(R.id.add_contact_search_list);		
        searchEdit = (ClearButtonEditText)findViewById(R.id.add_contact_name);
        searchButton = (ImageButton)findViewById(R.id.add_contact_search);
        importTitleView = (TextView)findViewById(R.id.add_contact_import_title);
        importContactsButton = (Button)findViewById(R.id.add_contact_import_contacts);
        scanContactButton = (Button)findViewById(R.id.add_contact_scan_contact);
        notFoundText = (TextView)findViewById(R.id.add_contact_search_not_found);
        inviteButton = (Button)findViewById(R.id.add_contact_search_invite);
        // The search text is capped at 40 characters, and the search button starts disabled and
        // not focusable.
        searchEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
        IconFactory.setImageIcon(searchButton, "ic_search");
        searchButton.setEnabled(false);
        searchButton.setFocusable(false);
        inviteButton.setOnClickListener(new InviteClickListener(this));
        IconFactory.setButtonIcon(inviteButton, "ic_email");
        // The invite button and the button row are sized against the profile picture size.
        ListViewHelper.setMaxWidth(inviteButton, SeldezoActivity.getProfilePictureSize());
        resultsList.setOnItemClickListener(new ResultItemClickListener(this));
        importContactsButton.setOnClickListener(new ImportClickListener(this));
        IconFactory.setButtonIcon(importContactsButton, "ic_address_book");
        scanContactButton.setOnClickListener(new AddUserClickListener(this));
        IconFactory.setButtonIcon(scanContactButton, "ic_qrcode");
        ListViewHelper.applyWidth(findViewById(R.id.add_user_buttons), SeldezoActivity.getProfilePictureSize());
	}
	
	/**
	 * Clears only the view fields declared here; the shared fields such as flipper, resultsList
	 * and searchEdit are left as they are.
	 */
	@Override
	public void cancelSearch() {
		importTitleView = null;
		notFoundText = null;
		inviteButton = null;
        importContactsButton = null;
        scanContactButton = null;
	}
	
	/**
	 * Returns early once flipper is null. An empty query turns searching off and shows the list
	 * state at once; any other query runs as a SearchUsersTask on the client's worker, and its
	 * results come back through onEvent. In both cases the invite text is refreshed from
	 * lastQuery, not from query.
	 */
	@Override
	protected void performSearch(String query) {
		if (flipper == null) {
			return;
		}
		if (TextUtils.isNullOrEmpty(query)) {
			setSearching(false);
			setListLoading(true);
		}
		else {
			setSearching(true);
			ClientSession client = ClientProvider.getClient();
			client.runOnWorker(new SearchUsersTask(client, query));
		}
		LocalizedStrings ls = AppServices.getStrings();
		inviteButton.setText(ls.get("invite_email_to_install").replace("%email%", lastQuery != null ? lastQuery : ""));
	}
	
	/**
	 * Rebuilds the results adapter from foundContacts. It reuses the list's adapter or makes a new
	 * one, builds one row per User, swaps the new rows in and then releases the old ones, and sets
	 * the adapter on the list again. Example: three found contacts of which two are User give two
	 * rows; with none found the adapter ends up empty.
	 */
	@Override
	protected void clearResults() {
        ItemList c = foundContacts;
        ListViewEx list = resultsList;
        if (list == null) {
            return;
        }
        ContactListAdapter a = ListViewHelper.getContactAdapter(list);
        if (a == null) {
            a = new ContactListAdapter();
        }
        ObjectList l = new ObjectList();
        ContactListItemView li;
		if ((c != null) && (c.size() > 0)) {
			int i, n;
			n = c.size();
            // The add permission is read once and applied to every row.
            boolean showAdd = canAddContacts();
            for (i = 0; i < n; i++) {
                Contact co = (Contact)c.get(i);
                // Only User entries become rows. Other contact kinds are skipped.
                if (co instanceof User) {
                    li = new ContactRow();
                    li.bindContact((User)co, ScreenKind.ADD_CONTACT, true, showAdd);
                    l.add(li);
                }
            }
		}
		ItemList items = a.getItems();
		a.setItems(l);
		// Old rows are released only after the swap, so the adapter never holds released items.
		ContactListItemView.releaseItems(items);
		resultsList.setAdapter(a);
	}	
	
	/** The found users can be added: adding contacts isn't restricted by the server's settings. */
	boolean canAddContacts() {
		return (Boolean) AppServices.getSettings().getAllowAddUsers().getValue();
	}

	/**
	 * A data refresh only rebuilds the rows from the stored result; no new search is sent.
	 */
	@Override
	protected void onRefreshData() {
		clearResults();
	}
	
	@Override
	public void releaseData() {
	}
}
