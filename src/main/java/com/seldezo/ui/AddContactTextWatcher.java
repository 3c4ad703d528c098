/*
 * Reacts to edits of the add-contact query field by resetting the activity's search state and
 * results, then passing the trimmed query on. It reads and writes the activity's fields directly,
 * clearing lastQuery so the same text can be searched again.
 */
package com.seldezo.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.seldezo.platform.MediaUtils;

class AddContactTextWatcher implements TextWatcher
{
	final AddContactActivity activity;

	AddContactTextWatcher(AddContactActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Nothing happens until the activity's search button exists.
		if (activity.searchButton != null)
		{
			String query = (s != null) ? s.toString().trim() : null;
			// The match ignores case, so typing "Bob " after a search for "bob" trims to "Bob" and
			// leaves the current results alone.
			if ((query == null) || query.equalsIgnoreCase(activity.lastQuery))
			{
				return;
			}
			if (query.equals(""))
			{
				activity.onSearchStarted();
			}
			activity.onSearchEnabled(true);
			if (activity.resultsList != null)
			{
				// Detaching the adapter empties the list so stale results are not shown for the
				// new text.
				activity.resultsList.setAdapter(null);
			}
			activity.lastQuery = null;
			activity.onSearchEnabled(true);
			// The search button is enabled and focusable only while the trimmed query is
			// non-empty.
			boolean en = !MediaUtils.isEmpty(query);
			activity.searchButton.setEnabled(en);
			activity.searchButton.setFocusable(en);
			activity.onQueryChanged(query);
		}
	}
}
