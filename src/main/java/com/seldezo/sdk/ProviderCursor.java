/*
 * Read-only cursor over contact items, built by Provider either for the whole contact list or for
 * one id. Rows hold ContactItem objects, and every column value is computed from the current item
 * when it is read, by index into Provider.columnNames. Integer columns are also readable as
 * decimal strings, and fillWindow copies rows as strings into a CursorWindow. The cursor adds
 * itself as a UI event listener when it is built and on requery, and removes itself on close or
 * deactivate. Some events and onAppInitialized notify content observers, while close, deactivate
 * and requery notify data set observers.
 */
package com.seldezo.sdk;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.CrossProcessCursor;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;
import com.seldezo.ui.ContactDisplay;
import com.seldezo.ui.UiEventListener;
import com.seldezo.ui.SeldezoBase;

import java.util.ArrayList;
import java.util.List;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.contacts.User;
import app.collections.StringUtils;

/* package */class ProviderCursor implements CrossProcessCursor, UiEventListener {
	/**
	 * List mode: contactId stays null, and reloadRecords uses that to load the whole contact list.
	 */
	ProviderCursor(Uri uri) {
		this.uri = uri;
		SeldezoBase.addListener(this);
		// Without a network, records stays null. getCount is then 0 and moves return false until
		// onAppInitialized or requery load data.
		if (AppGlobals.getNetwork() != null) {
			reloadRecords();
		}
	}

	ProviderCursor(Uri uri, String id) {
		this.uri = uri;
		// A null id becomes "", so contactId is non-null and the cursor stays in single-item mode.
		contactId = (id == null) ? "" : id;
		SeldezoBase.addListener(this);
		if (AppGlobals.getNetwork() != null) {
			reloadRecords();
		}
	}

	/**
	 * Leaves position and current unchanged, so after a reload the old current item remains until
	 * the next move.
	 */
	private void reloadRecords() {
		if (contactId == null) {
			records = SeldezoBase.getInstance().getClient().getContactList().getContacts();

		} else {
			records = new ArrayList<>();
			// In single-item mode the list holds zero or one item, depending on whether
			// AppLog.findById finds the id.
			ContactItem current = AppLog.getInstance().findById(contactId);
			if (current != null) {
				records.add(current);
			}
		}
	}

	private List<ContactItem> records;
	/**
	 * -1 means before the first row, and records.size() means after the last.
	 */
	private int position = -1;
	/**
	 * The item at position, or null before the first row or after the last; every getter returns 0
	 * or null while it is null.
	 */
	private ContactItem current;
	/**
	 * Set only by close; deactivate leaves it false, so requery can still reload.
	 */
	private boolean closed;
	private String contactId;
	private final ArrayList<ContentObserver> contentObservers = new ArrayList<>();
	private final ArrayList<DataSetObserver> dataSetObservers = new ArrayList<>();
	private Uri uri;

	/**
	 * Returns the first index whose name compares equal through StringUtils.compareText, or -1 for
	 * null or unknown names.
	 */
	private static int indexOfColumn(String name) {
		if (name != null) {
			for (int i = 0; i < Provider.columnNames.length; i++) {
				if (StringUtils.compareText(name, Provider.columnNames[i]) == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Holds the lock only while reading each entry, so observers run outside it and may register
	 * or unregister from their callbacks.
	 */
	private void notifyContentObservers() {
		for (int i = 0; ;i++) {
			ContentObserver o;
			synchronized (contentObservers) {
				if (i < contentObservers.size()) {
					o = contentObservers.get(i);
				} else {
					break;
				}
			}
			if (o == null) {
				break;
			}
			o.onChange(false, uri);
		}
	}

	/**
	 * Event types 0, 1, 2, 21, 22, 23 and 72 break to the notify after the switch; 6 and 7 notify
	 * directly; all other types are ignored.
	 */
	@Override
	public void onEvent(Event event) {
		switch (event.getType()) {
		case 0:
		case 1:
		case 2:
		case 21:
		case 22:
		case 23:
		case 72:
			break;
		case 6:
		case 7:
			notifyContentObservers();
			return;
		default:
			return;
		}
		notifyContentObservers();
	}

	// Cursor
	@Override
	public void close() {
		closed = true;
		records = null;
		SeldezoBase.removeListener(this);
		notifyDataSetObservers(true);
	}

	@Override
	public void copyStringToBuffer(int index, CharArrayBuffer buffer) {
		if (buffer == null) {
			return;
		}
		buffer.sizeCopied = 0;
		String value = getString(index);
		if ((value != null) && (value.length() > 0)) {
			if ((buffer.data == null) || (value.length() > buffer.data.length)) {
				buffer.data = value.toCharArray();
			} else {
				value.getChars(0, value.length(), buffer.data, 0);
			}
			buffer.sizeCopied = value.length();
		}
	}

	@Override
	public void deactivate() {
		records = null;
		SeldezoBase.removeListener(this);
		notifyDataSetObservers(true);
	}

	@Override
	public void fillWindow(int position, CursorWindow window) {
		if ((position < 0) || (position > getCount())) {
			return;
		}

		window.acquireReference();
		try {
			moveToPosition(position - 1);
			window.clear();
			window.setStartPosition(position);
			int columns = getColumnCount();
			window.setNumColumns(columns);
			while (moveToNext() && window.allocRow()) {
				for (int i = 0; i < columns; i++) {
					// Integer columns are written as text too, because getString formats them.
					String value = getString(i);
					if (value != null) {
						if (!window.putString(value, this.position, i)) {
							window.freeLastRow();
							break;
						}
					} else {
						if (!window.putNull(this.position, i)) {
							window.freeLastRow();
							break;
						}
					}
				}
			}
		} catch (IllegalStateException ies) {
		} finally {
			window.releaseReference();
		}
	}

	@Override
	public Bundle getExtras() {
		return null;
	}

	@Override
	public int getColumnCount() {
		return Provider.columnNames.length;
	}

	@Override
	public int getColumnIndex(String columnName) {
		return indexOfColumn(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) {
		int index = indexOfColumn(columnName);
		if (index < 0) {
			throw new IllegalArgumentException();
		}
		return index;
	}

	@Override
	public String getColumnName(int index) {
		if ((index < 0) || (index >= Provider.columnNames.length)) {
			return null;
		}
		return Provider.columnNames[index];
	}

	@Override
	public String[] getColumnNames() {
		return Provider.columnNames;
	}

	@Override
	public int getCount() {
		// Reads records once into a local, so a concurrent close cannot null it between the check
		// and size().
		List<ContactItem> contacts = records;
		return (contacts != null) ? contacts.size() : 0;
	}

	@Override
	public byte[] getBlob(int index) {
		return null;
	}

	@Override
	public double getDouble(int index) {
		return 0.0;
	}

	@Override
	public float getFloat(int index) {
		return 0.0f;
	}

	/**
	 * Returns 0 when there is no current row and for any column not listed. Column 4 reports type
	 * 2 in place of 0 when flag bit 0x100000 is set. Column 6 is the online count only for a
	 * Channel whose effective status is 2. Column 7 is the subscriber count for types 3 and 4.
	 * Column 9 is 1 if the item is visible. Column 10 is 1 for every non-Channel item, and for a
	 * Channel it is 1 only if the channel is locked.
	 */
	@Override
	public int getInt(int index) {
		if (current == null) {
			return 0;
		}
		switch (index) {
		case 4: {
			int type = current.getType();
			if ((type == 0) && ((current.getFlags() & 0x100000) != 0)) {
				type = 2;
			}
			return type;
		}
		case 5:
			return current.getEffectiveStatus();
		case 6: {
			if ((current.getEffectiveStatus() == 2) && (current instanceof Channel)) {
				return ((Channel)current).getOnlineCount();
			}
			return 0;
		}
		case 7: {
			int type = current.getType();
			if ((type == 3) || (type == 4)) {
				return ((Channel)current).getSubscribers();
			}
			return 0;
		}
		case 9:
			return current.isVisible() ? 1 : 0;
		case 10:
			if (current instanceof Channel) {
				return ((Channel)current).isLocked() ? 1 : 0;
			}
			return 1;
		}
		return 0;
	}

	@Override
	public long getLong(int index) {
		return getInt(index);
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public short getShort(int index) {
		return 0;
	}

	/**
	 * Columns 3 and 8 are non-null only for User items. Integer columns come back as decimal text;
	 * for example, a visible item gives "1" for column 9.
	 */
	@Override
	public String getString(int index) {
		if (current == null) {
			return null;
		}
		switch (index) {
			case 0:
				return current.getRawName();
			case 1:
				return current.getDisplayName();
			case 2:
				return ContactDisplay.getContactName(current);
			case 8:
				return (current instanceof User) ? ((User) current).getTitle() : null;
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 10:
				return Integer.toString(getInt(index));
			case 3:
				return (current instanceof User) ? ((User)current).getStatusMessage() : null;
		}
		return null;
	}

	@Override
	public int getType(int index) {
		switch (index) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 8:
			return FIELD_TYPE_STRING;
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
			return FIELD_TYPE_INTEGER;
		}
		return FIELD_TYPE_NULL;
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return false;
	}

	@Override
	public CursorWindow getWindow() {
		return null;
	}

	@Override
	public boolean isAfterLast() {
		List<ContactItem> list = records;
		if (list == null) {
			return false;
		}
		return (position == list.size());
	}

	@Override
	public boolean isBeforeFirst() {
		return position == -1;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean isFirst() {
		List<ContactItem> list = records;
		return (position == 0) && (list != null) && !list.isEmpty();
	}

	@Override
	public boolean isLast() {
		List<ContactItem> list = records;
		if (list == null) {
			return false;
		}
		return (position == list.size() - 1) && !list.isEmpty();
	}

	@Override
	public boolean isNull(int index) {
		return false;
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(position + offset);
	}

	@Override
	public boolean moveToFirst() {
		List<ContactItem> list = records;
		if ((list == null) || list.isEmpty()) {
			return false;
		}
		position = 0;
		current = list.get(0);
		return true;
	}

	@Override
	public boolean moveToLast() {
		List<ContactItem> list = records;
		if ((list == null) || list.isEmpty()) {
			return false;
		}
		position = list.size() - 1;
		current = list.get(position);
		return true;
	}

	@Override
	public boolean moveToNext() {
		List<ContactItem> list = records;
		if (list == null) {
			return false;
		}
		int count = list.size();
		// From the last row, position moves to count with current null (after-last) and returns
		// false.
		if (position >= count - 1) {
			position = count;
			current = null;
			return false;
		}
		position++;
		current = (position < count) ? list.get(position) : null;
		return true;
	}

	@Override
	public boolean moveToPosition(int position) {
		List<ContactItem> list = records;
		if (list == null) {
			return false;
		}
		this.position = position;
		if (position < 0) {
			this.position = -1;
			current = null;
			return false;
		}
		if (position >= list.size()) {
			this.position = list.size();
			current = null;
			return false;
		}
		current = list.get(this.position);
		return true;
	}

	@Override
	public boolean moveToPrevious() {
		List<ContactItem> list = records;
		if ((list == null) || (position < 0)) {
			return false;
		}
		position--;
		current = (position >= 0) ? list.get(position) : null;
		return true;
	}

	@Override
	public boolean onMove(int oldPosition, int newPosition) {
		return false;
	}

	@Override
	public void onAppInitialized() {
		reloadRecords();
		notifyContentObservers();
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		if (observer != null) {
			synchronized (contentObservers) {
				if (!contentObservers.contains(observer)) {
					contentObservers.add(observer);
				}
			}
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			synchronized (dataSetObservers) {
				if (!dataSetObservers.contains(observer)) {
					dataSetObservers.add(observer);
				}
			}
		}
	}

	@Override
	public Bundle respond(Bundle extras) {
		return null;
	}

	@Override
	public boolean requery() {
		if (!closed) {
			reloadRecords();
			SeldezoBase.addListener(this);
			notifyDataSetObservers(false);
			return true;
		}
		return false;
	}

	@Override
	public void setExtras(Bundle extras) {

	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {

	}

	@Override
	public Uri getNotificationUri() {
		return null;
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		if (observer != null) {
			synchronized (contentObservers) {
				contentObservers.remove(observer);
			}
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			synchronized (dataSetObservers) {
				dataSetObservers.remove(observer);
			}
		}
	}

	// DataSetObserver
	private void notifyDataSetObservers(boolean invalidated) {
		for (int i = 0; ; i++) {
			DataSetObserver o;
			synchronized (dataSetObservers) {
				if (i < dataSetObservers.size()) {
					o = dataSetObservers.get(i);
				}
				else {
					break;
				}
			}
			if (o == null) {
				break;
			}
			if (!invalidated) {
				o.onChanged();
			}
			else {
				o.onInvalidated();
			}
		}
	}
}
