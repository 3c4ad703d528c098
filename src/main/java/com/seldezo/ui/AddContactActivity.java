/*
 * Base for contact search screens: subclasses build the views in initContent and supply the search
 * itself, while this class wires the search box, the search button, the keyboard and the list
 * styling. Typing updates lastQuery and the button state. A search runs through searchFor, which
 * skips a query equal to the last one and any query while a search is marked running. setSearching
 * may be called from any thread and moves to the UI thread to show or hide progress. onDestroy
 * drops the views, after which the flipper-guarded methods do nothing.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import com.seldezo.client.core.Log;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppHost;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ContactSearchHandler;
import com.seldezo.platform.TextUtils;
import com.seldezo.core.UiRunner;

import com.seldezo.client.core.events.Event;
import lib.core.strings.LocalizedStrings;
import net.beltator.R;

public abstract class AddContactActivity extends SeldezoActivity implements AppHost
{
	ViewFlipper flipper;
	ListViewEx resultsList;
	ClearButtonEditText searchEdit;
	ImageButton searchButton;
	boolean shouldFocusSearch;
	/**
	 * Compared ignoring case. It is set to null after a text change so the next searchFor isn't
	 * skipped, and it is kept across recreation by saveState and restoreState.
	 */
	String lastQuery = "";

	protected abstract void releaseData();
	protected abstract void onRefreshData();
	protected abstract void performSearch(String query);
	protected abstract void initContent(Bundle savedInstanceState);
	/** Sets the screen's texts from the current language. */
	protected abstract void applyStrings();
	/** Keeps the last search text across a recreation of the screen. */
	protected void saveState(Bundle outState)
	{
		outState.putString("lastQuery", lastQuery);
	}

	/**
	 * Takes the last search text back from a saved state; true when there was one (the search box
	 * then doesn't take focus).
	 */
	protected boolean restoreState(Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
			return false;
		lastQuery = savedInstanceState.getString("lastQuery", lastQuery);
		return true;
	}

	/**
	 * A result of a screen opened from here that the add screens handle beyond closing with it
	 * (AddUserActivity closes on 12 and 14 itself); none is, so the base class gets it.
	 */
	protected boolean handleResult(int resultCode, android.content.Intent data)
	{
		return false;
	}

	protected void setSearching(final boolean searching)
	{
		// uiThreadId is captured in onCreate, so a call from another thread re-posts itself, and
		// the flag and progress UI only change on the UI thread.
		if (uiThreadId != Thread.currentThread().getId())
		{
			runOnUiThread(() -> setSearching(searching));
			return;
		}

		this.searching = searching;

		if (searching)
		{
			LocalizedStrings localizedStrings = AppServices.getStrings();
			showProgress(localizedStrings.get("searching"));
		}
		else
		{
			hideProgress();
		}
	}
	protected abstract void cancelSearch();
	protected abstract void clearResults();

	protected static final int MESSAGE_INPUT_CHANGED = 1;

	private ContactSearchHandler searchHandler;
	private boolean searching = false;
	private long uiThreadId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		uiThreadId = Thread.currentThread().getId();

		try
		{
			// initContent must set searchEdit and searchButton, since onCreate uses both below
			// without a null check.
			initContent(savedInstanceState);
			boolean restored = restoreState(savedInstanceState);
			// A restored state means the user already had a query, so the search box takes focus
			// only on a fresh start.
			shouldFocusSearch = !restored;
		}
		catch (Throwable t)
		{
			Log.error("Can't start the add contact activity", t);
			this.finish();
			return;
		}

		// Handler

		searchHandler = new ContactSearchHandler(this);

		// User interface

		searchEdit.setClearButtonDrawable(IconFactory.getIcon("ic_clear_text"));
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				if (searchButton != null)
				{
					// Example: lastQuery is "bob" and the box holds " Bob ". Trimmed to "Bob", it
					// matches ignoring case, so nothing changes. Typing "bobby" differs: the list
					// is emptied, lastQuery becomes null, the button is enabled and
					// onSearchTextChanged gets "bobby".
					String q = (s != null) ? s.toString().trim() : null;
					if ((q != null) && (!q.equalsIgnoreCase(lastQuery)))
					{
						if (q.equals(""))
							onSearchCleared();
						setListLoading(true);
						if (resultsList != null)
							resultsList.setAdapter(null);
						lastQuery = null;
						setListLoading(true);
						boolean empty = TextUtils.isEmpty(q);
						searchButton.setEnabled(!empty);
						searchButton.setFocusable(!empty);
						onSearchTextChanged(q);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count)
			{ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{ }
		});
		searchEdit.setOnFocusChangeListener(new AddContactFocusListener(this));
		searchEdit.setOnEditorActionListener(new AddContactEditorActionListener(this));
		searchButton.setOnClickListener(new AddContactSearchClickListener(this));

		IconFactory.setImageIcon(searchButton, "ic_search");
		searchButton.setEnabled(false);
		searchButton.setFocusable(false);
		searchButton.setVisibility(View.VISIBLE);

		setListLoading(false);

		applyStrings();
		updateListStyle();

		if (shouldFocusSearch)
		{
			searchEdit.requestFocus();
			searchEdit.postDelayed(new ClearFocusRunnable(this), 100);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The search is cancelled and pending input messages are dropped, so no result or queued
		// search reaches the nulled views; releaseData runs last for the subclass's own cleanup.
		cancelSearch();
		ContactListItemView.releaseList(resultsList);
		flipper = null;
		resultsList = null;
		searchEdit = null;
		searchButton = null;
		if (searchHandler != null)
			searchHandler.removeMessages(MESSAGE_INPUT_CHANGED);
		releaseData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			finish();
			return true;
		}
		return false;
	}

	void onSearchTextChanged(String text)
	{
	}

	void onSearchCleared()
	{
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The keyboard is hidden only when the screen is leaving for good, not on a temporary
		// pause.
		if (isFinishing())
			KeyboardUtils.hideKeyboard(this);
	}

	private void updateListStyle()
	{
		if (resultsList == null)
			return;

		SeldezoBaseApplication application = SeldezoBaseApplication.getInstance();
		Drawable divider = application.createDividerDrawable(false, true, false);
		int dividerHeight = SeldezoBaseApplication.getDividerHeight();
		// The first visible position is read before the divider changes and set back afterwards,
		// so the list keeps its scroll place. The overscroll margins depend on portrait or
		// landscape.
		int currentIndex = resultsList.getFirstVisiblePosition();

		resultsList.setDivider(divider);
		resultsList.setDividerHeight(dividerHeight);
		resultsList.setSelection(currentIndex);
		resultsList.setBaseTopOverscroll(SeldezoBaseApplication.getOverscrollTop(!isLandscape()));
		resultsList.setBaseBottomOverscroll(SeldezoBaseApplication.getOverscrollBottom(!isLandscape()));
	}

	protected void refreshViews()
	{
		ContactListItemView.releaseList(resultsList);
		updateListStyle();
		onRefreshData();
	}

	/** The texts were reloaded (language change): the labels and the list are set again. */
	@Override
	public void onRefresh()
	{
		super.onRefresh();
		applyStrings();
		refreshViews();
	}

	@Override
	public void onEvent(Event event)
	{
		super.onEvent(event);

		// Event type 69 resets the search and restyles the list; a null flipper means the views
		// are already gone.
		if ((flipper != null) && (event.getType() == 69))
		{
			ContactListItemView.releaseList(resultsList);
			resetSearch();
			updateListStyle();
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Only input-changed messages with a String payload start a search, and only while the
		// screen is alive.
		if (msg.what == MESSAGE_INPUT_CHANGED)
		{
			if (!isAlive())
				return;

			Object args = msg.obj;
			if (args instanceof String)
				searchFor((String)args);
		}
	}

	@Override
	public void postOnUi(Runnable action)
	{
		UiRunner.run(this, action);
	}

	protected void searchFor(String query)
	{
		// A null lastQuery counts as empty, so an empty query is never searched. lastQuery is set
		// before performSearch, so the same text typed again is skipped.
		if (!searching && !query.equalsIgnoreCase(lastQuery != null ? lastQuery : ""))
		{
			KeyboardUtils.hideKeyboard(this);
			lastQuery = query;
			performSearch(query);
		}
	}

	protected void resetSearch()
	{
		if (flipper != null)
		{
			clearResults();
			setListLoading(true);
			setSearching(false);
		}
	}

	protected void showPage(boolean animated, int page)
	{
		// Does nothing when the views are gone or the page is already shown.
		if ((flipper == null) || (page == flipper.getDisplayedChild()))
			return;

		Animation inAnimation = null;
		Animation outAnimation = null;
		try
		{
			if (animated)
			{
				int duration = (int)(200f);
				inAnimation = AnimationUtils.loadAnimation(this, R.anim.ani_in_fade);
				outAnimation = AnimationUtils.loadAnimation(this, R.anim.ani_out_fade);
				inAnimation.setDuration(duration);
				outAnimation.setDuration(duration);
				inAnimation.setInterpolator(new DecelerateInterpolator());
				outAnimation.setInterpolator(new DecelerateInterpolator());
			}
		}
		catch (Throwable t)
		{
			inAnimation = null;
			outAnimation = null;
		}
		flipper.setInAnimation(inAnimation);
		flipper.setOutAnimation(outAnimation);
		flipper.setDisplayedChild(page);
	}

	/**
	 * Empty here; subclasses may override this hook to react to the loading state.
	 */
	void setListLoading(boolean loading)
	{
	}

	/** The query was cleared (see onSearchCleared). */
	void onSearchStarted()
	{
		onSearchCleared();
	}

	/** See setListLoading. */
	void onSearchEnabled(boolean enabled)
	{
		setListLoading(enabled);
	}

	/** See onSearchTextChanged. */
	void onQueryChanged(String query)
	{
		onSearchTextChanged(query);
	}
}
