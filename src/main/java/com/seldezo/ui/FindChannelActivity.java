/*
 * Runs a channel search screen whose flipper has two pages: a suggestion page listing recent,
 * trending or live suggestions, and a results page listing found channels. Typing goes to
 * onSearchTextChanged. It either reuses a list from suggestionCache or schedules message 1 on
 * channelSearchHandler, and handleMessage turns that message into a startSearch suggestion request
 * whose callbacks post runnables back to the main thread. A submitted query goes through
 * performSearch, which records it in the search history and starts a SearchRetryRequest kept in
 * pendingSearch. setChannels stores found channels and clearResults turns them into rows. All
 * lists, the visible page and scroll positions are saved into the instance state bundle as JSON
 * strings and rebuilt from it.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldezo.client.accounts.AccountValidator;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigLoader;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.SearchHistory;
import com.seldezo.client.core.SearchRequest;

import com.seldezo.client.core.analytics.events.SearchSource;
import com.seldezo.core.ServerConfig;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.ChannelSearch;
import com.seldezo.platform.ContactSearchHandler;
import com.seldezo.platform.TextUtils;

import com.seldezo.client.core.events.ErrorEvent;
import com.seldezo.client.core.events.Event;
import app.contacts.Channel;
import app.contacts.Contact;
import lib.core.strings.LocalizedStrings;
import app.collections.ItemList;
import lib.base.util.MenuAction;
import lib.base.util.SearchGate;
import lib.core.util.StringCompare;

import net.beltator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindChannelActivity extends AddContactActivity
{
	private LinearLayout noChannelsLayout;
	private TextView noChannelsText;
	private TextView noChannelsDescription;
	private TextView noChannelsLink;
	private ListView suggestionsList;
	/**
	 * Which flipper page is showing; onRefreshData rebuilds the results only while this is
	 * CHANNEL.
	 */
	private DisplayMode displayMode;
	/**
	 * When false and there are more than three recent searches, the suggestion page shows only two
	 * of them plus a More row.
	 */
	private boolean showAllRecents = false;
	/**
	 * Current search results; set to null as soon as the search text changes.
	 */
	ItemList channels;
	private ItemList recentSearches;
	private ItemList trendingSearches;
	/**
	 * Live suggestions for the typed text; while non-null they replace the recent and trending
	 * sections entirely.
	 */
	private ItemList suggestSearches;
	private SearchSource searchSource;
	private ContactSearchHandler channelSearchHandler;
	/**
	 * Suggestion lists keyed by the exact filter text, consulted before any delayed network lookup
	 * is scheduled.
	 */
	final Map<String, ItemList> suggestionCache = new HashMap<String, ItemList>();
	/**
	 * Shared by all instances: set after a successful suggestion response and used as the starting
	 * serverAddress of later instances.
	 */
	static String lastServerAddress;
	String serverAddress = lastServerAddress;
	SearchRequest pendingSearch;

	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_find_channel);
		flipper = (ViewFlipper)findViewById(R.id.find_channel_flipper);
		searchEdit = (ClearButtonEditText)findViewById(R.id.find_channel_name);
		searchButton = (ImageButton)findViewById(R.id.find_channel_search);
		resultsList = (ListViewEx)findViewById(R.id.find_channel_list);
		noChannelsLayout = (LinearLayout)findViewById(R.id.find_channel_no_channels_found_layout);
		noChannelsText = (TextView)findViewById(R.id.find_channel_no_channels_found);
		noChannelsDescription = (TextView)findViewById(R.id.find_channel_no_channels_found_description);
		noChannelsLink = (TextView)findViewById(R.id.find_channel_no_channels_found_link);
		suggestionsList = (ListView)findViewById(R.id.find_channel_suggestions_list);

		resultsList.setOnItemClickListener(this::onChannelItemClick);
		// Every edit, including setText from a suggestion click, resets the analytics source to
		// SEARCH_CHANNEL.
		searchEdit.addTextChangedListener(new TextWatcher() {
			
		    @Override
		    public void afterTextChanged(Editable s) { }
		    
		    @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		    
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		    	searchSource = SearchSource.SEARCH_CHANNEL;
		    }
		});
		suggestionsList.setOnItemClickListener(this::onSuggestionItemClick);
		suggestionsList.setOnItemLongClickListener(new SuggestionLongClickListener(this));	
		channelSearchHandler = new ContactSearchHandler(this);

		// Only on a fresh start; after recreation the lists come back through
		// onRestoreInstanceState instead.
		if (savedInstanceState == null)
		{
			recentSearches = AppServices.getSearchHistory().getRecent();
			updateSuggestionList();
			startSearch(null, ChannelSearch.SearchType.TRENDING);
			setDisplayMode(false, DisplayMode.SUGGEST);
		}
	}

	@Override
	protected void onSearchCleared()
	{
		suggestionsList.setSelection(0);
	}

	@Override
	public void onEvent(Event e)
	{
		super.onEvent(e);
		// Until initContent has run the views do not exist, so only the base class handles the
		// event.
		if (flipper == null)
			return;

		switch (e.getType())
		{
			case 4:
				// Event type 4 (an ErrorEvent) with code 15 is reported with the duplicate-channel message.
				if (((ErrorEvent)e).getCode() == 15)
				{
					showError(AppServices.getStrings().get("add_channel_duplicate"));
				}
				break;
			// Type 101 events are handed to EventRunnable on the main thread with no delay.
			case 101:
				SeldezoBaseApplication.getInstance().postOnMainThread(new EventRunnable(this, e), 0);
				break;
		}
	}

	@Override
	public void onSearchTextChanged(String filterText)
	{
		channels = null;
		setDisplayMode(true, DisplayMode.SUGGEST);
		// An empty field drops the live suggestions, so updateSuggestionList falls back to recent
		// and trending searches, and cancels any lookup still waiting.
		if (filterText.equals(""))
		{
			suggestSearches = null;
			channelSearchHandler.removeMessages(1);
			updateSuggestionList();
			return;
		}

		if (suggestionCache.containsKey(filterText))
		{
			suggestSearches = suggestionCache.get(filterText);
			updateSuggestionList();
		}
		else if (channelSearchHandler != null)
		{
			// Debounce: each keystroke removes the previous pending message, so only text left
			// unchanged for 1000 ms is sent; typing "ab" and then "abc" 300 ms later yields one
			// request, for "abc".
			channelSearchHandler.removeMessages(1);
			Message msg = channelSearchHandler.obtainMessage(1, filterText);
			channelSearchHandler.sendMessageDelayed(msg, 1000);
		}
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1: // delayed suggestion search
				// The message may fire after the activity has gone, so no request is started then.
				if (isAlive())
				{
					startSearch((String)msg.obj, ChannelSearch.SearchType.SUGGEST);
				}
				break;
		}
	}

	/**
	 * Static setters replace one list on the given activity and rebuild the suggestion page
	 * straight away.
	 */
	static void setSuggestSearches(FindChannelActivity activity, ItemList list)
	{
		activity.suggestSearches = list;
		activity.updateSuggestionList();
	}

	static void setTrendingSearches(FindChannelActivity activity, ItemList list)
	{
		activity.trendingSearches = list;
		activity.updateSuggestionList();
	}

	static void clearRecentSearches(FindChannelActivity activity)
	{
		// Collapses the recent section again, empties the in-memory list and the stored history,
		// then redraws.
		activity.showAllRecents = false;
		SearchHistory history = AppServices.getSearchHistory();
		activity.recentSearches.reset();
		history.clearRecent();
		activity.updateSuggestionList();
	}

	/**
	 * Stores the results and refreshes the empty-state texts. For each Channel it looks up a
	 * contact of the same name, marks the channel visible only when one exists and copies that
	 * contact's read marker onto it. It then calls resetSearch.
	 */
	final void setChannels(ItemList list)
	{
		channels = list;
		updateEmptyState();
		if (list != null && list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				Contact c = (Contact)list.get(i);
				if (c instanceof Channel)
				{
					Contact found = ClientLocator.getClient().getContacts().findUserOrChannel(c.getName());
					c.setVisible(found != null);
					if (found != null)
					{
						c.applyReadMarkerSilently(found.getTimeline());
					}
				}
			}
		}
		resetSearch();
	}
	
	private void setDisplayMode(boolean animated, DisplayMode newDisplayMode)
	{
		displayMode = newDisplayMode;	
		// Child 0 of the flipper is the results page and child 1 is the suggestion page, whatever
		// the enum order.
		int child = 0;
		switch (displayMode)
		{
			case CHANNEL:
			{
				child = 0;
				ContactListAdapter adapter = EventHub.adapterOf(resultsList);				
				// With an adapter holding zero rows, the list is hidden and the no-channels layout
				// shown. A missing adapter keeps the list visible.
				resultsList.setVisibility((adapter != null) && (adapter.getCount() == 0) ? View.GONE : View.VISIBLE);
				noChannelsLayout.setVisibility((adapter != null) && (adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
				break;
			}

			case SUGGEST:
			{
				child = 1;
				break;
			}
		}
		showPage(animated, child);
	}
	
	/**
	 * Rebuilds the suggestion rows. Live suggestions, if present, are the only rows, all typed
	 * POPULAR. Otherwise it adds a recent section with a header, then a trending section with a
	 * header, and each section is skipped when its list is empty.
	 */
	private void updateSuggestionList()
	{
		SearchSuggestionItem.SuggestionType searchType = SearchSuggestionItem.SuggestionType.POPULAR;
		ObjectList items = new ObjectList();
		LocalizedStrings strings = AppServices.getStrings();
		boolean rtl = isRtl();

		if (suggestSearches != null)
		{
			for (int i = 0; i < suggestSearches.size(); i++)
			{
				String suggestion = (String)suggestSearches.get(i);
				items.add(new SearchSuggestionItem(suggestion, rtl, searchType));
			}
		}
		else
		{
			if (recentSearches != null && recentSearches.size() > 0)
			{
				items.add(ContactItem.createHeader(strings.get("add_channel_recent_searches"), null, ContactIconBinder.getIconSize(), 0, rtl));
				// Collapsed view: 5 recents give 2 rows plus a More row, while 3 recents give all
				// 3 rows and no More row. Expanded view shows every recent.
				int count = showAllRecents || recentSearches.size() <= 3 ? recentSearches.size() : 2;
				for (int i = 0; i < count; i++)
				{
					String suggestion = (String)recentSearches.get(i);
					items.add(new SearchSuggestionItem(suggestion, rtl, SearchSuggestionItem.SuggestionType.RECENT));
				}
				if (!showAllRecents && recentSearches.size() > 3)
				{
					MoreSuggestionItem moreItem = new MoreSuggestionItem(rtl);
					items.add(moreItem);
				}
			}

			if (trendingSearches != null && trendingSearches.size() > 0)
			{
				items.add(ContactItem.createHeader(strings.get("add_channel_trending_searches"), null, ContactIconBinder.getIconSize(), 0, rtl));

				for (int i = 0; i < trendingSearches.size(); i++)
				{
					String suggestion = (String)trendingSearches.get(i);
					items.add(new SearchSuggestionItem(suggestion, rtl, searchType));
				}
			}
		}

		// The first call creates the adapter. Later calls release the old item views before
		// swapping in the new rows.
		ContactListAdapter adapter = EventHub.adapterOf(suggestionsList);
		if (adapter == null)
		{
			adapter = new ContactListAdapter();
			adapter.setItems(items);
			suggestionsList.setAdapter(adapter);
		}
		else
		{
			ContactListItemView.releaseItems(adapter.getItems());
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends one suggestion or trending request for the client's languages to serverAddress. On
	 * success it stores the address in lastServerAddress and posts ChannelFoundRunnable with the
	 * list. On failure it may retry once through a fallback address before posting
	 * SearchFailedRunnable.
	 */
	private void startSearch(String query, ChannelSearch.SearchType type)
	{
		String[] languages = ClientLocator.getClient().getLanguages();
		String url = ChannelSearch.buildSuggestUrl(serverAddress, query, languages, type);
		// The gate starts open and is closed before any fallback, so later errors seen by this
		// request skip the fallback block.
		SearchGate gate = new SearchGate(true);
		AccountValidator validator = new AccountValidator();

		new SearchRequest() {

			@Override
			public void onResults(SearchRequest request, String address, ItemList list)
			{
				lastServerAddress = serverAddress;
				SeldezoBaseApplication.getInstance().postOnMainThread(new ChannelFoundRunnable(FindChannelActivity.this, type, query, list), 0);
			}

			@Override
			public void onError(SearchRequest request, String address)
			{
				// Without a pending channel search, the error is dropped and no failure runnable
				// is posted.
				if (pendingSearch == null)
					return;

				// Fallback is tried only for a cancelled or timed-out request whose account passes
				// isValidServer. Every other error goes straight to SearchFailedRunnable.
				if ((isCancelled() || isTimedOut()) && gate.isOpen() && validator.isValidServer(ClientLocator.getClient().getAccount()))
				{
					gate.setOpen(false);
					String serverAddr = ChannelSearch.buildSuggestUrl(null, query, languages, type);
					// The standard address, built with a null server, is retried only when it
					// differs from the address that just failed.
					if (!StringCompare.isSame(address, serverAddr))
					{
						Log.info("(SEARCH SUGGESTIONS) Retrying with standard address");
						SeldezoBaseApplication.getInstance().postOnMainThread(new SuggestRetryRunnable(this, serverAddr), 0);
						return;
					}

					Log.info("(SEARCH SUGGESTIONS) Requesting alternate config");
					// Second fallback: fetch the server config and retry with its address when
					// that is non-empty and differs from the failed one. If it is empty, the same
					// address, or no config arrives, the failure is posted.
					ServerConfig config = ConfigLoader.loadConfig(ClientLocator.getClient().getConfigUrl(), null);
					if (config != null)
					{
						Log.warn("(SEARCH SUGGESTIONS) Received alternate config");
						String altServerAddr = config.getAddress();
						if (!TextUtils.isEmpty(altServerAddr) && !StringCompare.isSame(address, altServerAddr))
						{
							Log.info("(SEARCH SUGGESTIONS) Retrying with alternate address");
							SeldezoBaseApplication.getInstance().postOnMainThread(new AlternateSearchRunnable(this, altServerAddr, query, languages, type), 0);
							return;
						}
					}
					else
						Log.warn("(SEARCH SUGGESTIONS) Failed to get alternate config");
				}

				SeldezoBaseApplication.getInstance().postOnMainThread(new SearchFailedRunnable(FindChannelActivity.this, type), 0);
			}
		}.execute(url);
	}
	
	/**
	 * Opens the profile screen in add mode for a clicked channel row, passing the channel's
	 * details as extras, with request code 13. Clicks on rows that are not channels do nothing.
	 */
	public void onChannelItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		Adapter adapter = parent.getAdapter();
		Object item = adapter.getItem(index);
		if (item instanceof ContactListItemView)
		{
			ContactListItemView contactItem = (ContactListItemView)item;
			Contact contact = contactItem.contact;
			if (contact instanceof Channel)
			{
				Channel channelContact = (Channel)contact;			
				Intent profileIntent = new Intent(this, ProfileActivity.class);
				profileIntent.putExtra("type", ProfileActivity.ProfileMode.ADD.toString());
				profileIntent.putExtra("contact_name", channelContact.getName());
				profileIntent.putExtra("contact_type", channelContact.getType());
				profileIntent.putExtra("channel_info", true);
				profileIntent.putExtra("channel_about", channelContact.getDescription());
				profileIntent.putExtra("channel_owner", channelContact.getOwner());
				profileIntent.putExtra("channel_subscribers", channelContact.getSubscribers());
				profileIntent.putExtra("channel_type", channelContact.getChannelType());
				profileIntent.putExtra("channel_pass_protected", channelContact.isPasswordProtected());
				profileIntent.putExtra("context", searchSource);

				ClientSession client = ClientLocator.getClient();
				app.contacts.ContactItem channel = client.getContacts().find(channelContact);
				app.picture.cache.Contact profile;
				// A channel already in the contacts supplies its own profile. Otherwise a stored
				// profile is loaded and discarded when its timestamp differs from the search
				// result's profile timestamp.
				if (channel != null)
				{
					profile = channel.getProfile();
				}
				else
				{
					profile = client.getProfiles().loadProfile(channelContact.getName(), client.getAccount().getNetworkUrl(), channelContact.getType());
					if ((profile != null) && (profile.getTimestamp() != channelContact.getProfile().getTimestamp()))
					{
						profile = null;
					}
				}
				// The profile JSON is attached only for timestamp 1 or above 2; for example, a
				// timestamp of 2 sends no contact_profile extra.
				if ((profile != null) && ((profile.getTimestamp() == 1) || (profile.getTimestamp() > 2)))
				{
					JSONObject json = profile.toJson();
					profileIntent.putExtra("contact_profile", json != null ? json.toString() : null);
				}
				startActivityForResult(profileIntent, 13);
			}
		}
	}

	/**
	 * A More row expands the recent section in place. A suggestion row copies its text into the
	 * field, sets the analytics source and runs the search.
	 */
	public void onSuggestionItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		Adapter adapter = parent.getAdapter();
		Object item = adapter.getItem(index);
		if (item instanceof ContactItem)
		{
			if (item instanceof MoreSuggestionItem)
			{
				showAllRecents = true;
				updateSuggestionList();
			}
			else if (item instanceof SearchSuggestionItem)
			{
				SearchSuggestionItem suggestionItem = (SearchSuggestionItem)item;
				String text = suggestionItem.getText();
				if (text != null)
				{
					searchEdit.setText(text);
					// This must come after setText, because the text watcher fired by setText
					// resets the source to SEARCH_CHANNEL.
					searchSource = (suggestionItem.getType() == SearchSuggestionItem.SuggestionType.POPULAR) ? SearchSource.POPULAR : SearchSource.SEARCH_CHANNEL;
					searchFor(text);
					// Puts the cursor after the inserted text.
					searchEdit.setSelection((searchEdit.getText() == null ? "" : searchEdit.getText()).length());
				}
			}
		}
	}

	/**
	 * Offers the delete-all-recent menu only when live suggestions are absent and the pressed row
	 * is a suggestion row. The row's id must also be no greater than the recent count, and below 3
	 * while the section is collapsed with more than three recents. The long click is always
	 * reported as consumed.
	 */
	public boolean onSuggestionItemLongClick(AdapterView<?> parent, View view, int index, long id)
	{
		ItemList recent = recentSearches;
		if ((recent != null) && !recent.empty() && (parent.getAdapter().getItem(index) instanceof SearchSuggestionItem) &&
			(id <= recentSearches.size()) && (showAllRecents || (recentSearches.size() <= 3) || (id < 3)))
		{
			if ((suggestSearches == null) || (suggestSearches.size() <= 0))
			{
				List<MenuAction> items = new ArrayList<>();
				items.add(new MenuAction(R.id.menu_delete_all_recent_searches));
				LocalizedStrings strings = AppServices.getStrings();
				dialog = new ContextMenu(this, true, true, items, strings)
					.show(this, strings.get("add_channel_recent_searches"), R.layout.menu_check);
			}
		}
		return true;
	}

	/**
	 * Drops the running channel search and any delayed suggestion lookup.
	 */
	@Override
	public void cancelSearch()
	{
		pendingSearch = null;
		pendingSearch = null;
		if (channelSearchHandler != null)
		{
			channelSearchHandler.removeMessages(1);
		}
	}


	/**
	 * Stores the query in the search history and refreshes the recent rows. An empty query shows
	 * the suggestion page. Any other query starts a channel search, with a fresh gate and a
	 * validator bound to the current account, and keeps it in pendingSearch. A delayed suggestion
	 * lookup is always cancelled so it cannot arrive after the submit.
	 */
	@Override
	protected void performSearch(String query)
	{
		pendingSearch = null;
		SearchHistory history = AppServices.getSearchHistory();
		history.setQuery(query);
		recentSearches = history.getRecent();
		updateSuggestionList();
		if (flipper != null)
		{
			if (TextUtils.isEmpty(query))
			{
				setSearching(false);		
				setDisplayMode(true, DisplayMode.SUGGEST);
			}
			else 
			{
				setSearching(true);
				String url = ChannelSearch.buildChannelUrl(serverAddress, query, true, true, true, false, null);
				SearchGate gate = new SearchGate(true);
				AccountValidator validator = new AccountValidator();
				validator.setAccount(ClientLocator.getClient().getAccount());
				pendingSearch = new SearchRetryRequest(this, gate, validator, query);
				pendingSearch.start(url);
			}
		}
		if (channelSearchHandler != null)
		{
			channelSearchHandler.removeMessages(1);
		}
	}

	/**
	 * Rebuilds the results list from channels, one ContactRow per Channel, then switches to the
	 * results page. Null or empty results leave an empty adapter, which brings up the no-channels
	 * layout.
	 */
	@Override
	protected void clearResults()
	{
		if (resultsList == null)
			return;
		ItemList channels = this.channels;
		ContactListAdapter adapter = EventHub.adapterOf(resultsList);
		if (adapter == null)
		{
			adapter = new ContactListAdapter();
		}
		ObjectList entries = new ObjectList();
		if (channels != null && channels.size() > 0)
		{
			boolean rtl = isRtl();
			for (int i = 0; i < channels.size(); i++)
			{
				Contact c = (Contact)channels.get(i);
				if (c instanceof Channel)
				{
					Channel channel = (Channel)c;
					ContactListItemView item = new ContactRow();
					item.bindContact(channel, ScreenKind.ADD_CHANNEL, false, rtl);
					entries.add(item);
				}
			}
		}
		ItemList oldEntries = adapter.getItems();
		adapter.setItems(entries);
		// Old rows are released only after the adapter holds the new ones.
		ContactListItemView.releaseItems(oldEntries);
		resultsList.setAdapter(adapter);
		setDisplayMode(true, DisplayMode.CHANNEL);
	}

	@Override
	protected void onRefreshData()
	{
		if (displayMode == DisplayMode.CHANNEL)
		{
			clearResults();
		}
	}

	/**
	 * Each saved list is parsed in its own try block, so a missing or malformed entry is logged
	 * and leaves only that list unchanged. The display mode is taken from the saved flipper child,
	 * where 0 means results.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		setDisplayMode(false, (savedInstanceState.getInt("flipperDisplayedChild") == 0) ?
			DisplayMode.CHANNEL : DisplayMode.SUGGEST);

		String channels = savedInstanceState.getString("channels");
		try
		{
			JSONArray userArr = new JSONArray(channels);
			ItemList list = new ObjectList();
			for (int i = 0; i < userArr.length(); i++)
			{
				Channel c= Channel.fromExtraJson(userArr.getJSONObject(i));
				list.add(c);
			}
			setChannels(list);
		}
		catch (Exception ex)
		{
			Log.error("Error parsing channels", ex);
		}
		resultsList.onRestoreInstanceState(savedInstanceState.getParcelable("channelScrollPosition"));

		String savedRecentSearches = savedInstanceState.getString("recentChannelSearches");
		try
		{
			JSONArray filters = new JSONArray(savedRecentSearches);
			ItemList list = new ObjectList();
			for (int i = 0; i < filters.length(); i++)
			{
				list.add(filters.getString(i));
			}
			recentSearches = list;
		}
		catch (Exception ex)
		{
			Log.error("Error parsing suggest searches", ex);
		}

		String savedTrendingSearches = savedInstanceState.getString("trendingSearches");
		try
		{
			JSONArray filters = new JSONArray(savedTrendingSearches);
			ItemList list = new ObjectList();
			for (int i = 0; i < filters.length(); i++)
			{
				list.add(filters.getString(i));
			}
			trendingSearches = list;
		}
		catch (Exception ex)
		{
			Log.error("Error parsing trending searches", ex);
		}

		// Live suggestions are restored only when the field still has text. With an empty field
		// the page shows recent and trending searches.
		if (!TextUtils.isEmpty(searchEdit.getText()))
		{
			String savedSuggestSearches = savedInstanceState.getString("suggestSearches");
			try
			{
				JSONArray filters = new JSONArray(savedSuggestSearches);
				ItemList list = new ObjectList();
				for (int i = 0; i < filters.length(); i++)
				{
					list.add(filters.getString(i));
				}
				suggestSearches = list;
			}
			catch (Exception ex)
			{
				Log.error("Error parsing suggest searches", ex);
			}
		}

		showAllRecents = savedInstanceState.getBoolean("showAllRecents");
		updateSuggestionList();
		suggestionsList.onRestoreInstanceState(savedInstanceState.getParcelable("suggestScrollPosition"));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Analytics.getInstance().trackScreen("/FindChannel", null);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Result 14 from the profile screen is passed on to this activity's caller, and this
        // screen closes.
        if (resultCode == 14)
        {
        	setResult(14, data);
        	finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Lists that are null are not written, and restoring logs a parse error for each missing
		// key.
		savedInstanceState.putInt("flipperDisplayedChild", flipper.getDisplayedChild());

		if (channels != null)
		{
			JSONArray channelsArr = new JSONArray();
			for (int i = 0; i < channels.size(); i++)
			{
				channelsArr.put(((Channel)channels.get(i)).getExtraJson());
			}
			savedInstanceState.putString("channels", channelsArr.toString());
		}
		savedInstanceState.putParcelable("channelScrollPosition", resultsList.onSaveInstanceState());

		JSONArray mruArr = new JSONArray();
		for (int i = 0; i < recentSearches.size(); i++)
		{
			mruArr.put((String)recentSearches.get(i));
		}
		savedInstanceState.putString("recentChannelSearches", mruArr.toString());

		if (trendingSearches != null)
		{
			JSONArray trendingArr = new JSONArray();
			for (int i = 0; i < trendingSearches.size(); i++)
			{
				trendingArr.put((String)trendingSearches.get(i));
			}
			savedInstanceState.putString("trendingSearches", trendingArr.toString());
		}

		if (suggestSearches != null)
		{
			JSONArray filtersArr = new JSONArray();
			for (int i = 0; i < suggestSearches.size(); i++)
			{
				filtersArr.put((String)suggestSearches.get(i));
			}
			savedInstanceState.putString("suggestSearches", filtersArr.toString());
		}
		savedInstanceState.putParcelable("suggestScrollPosition", suggestionsList.onSaveInstanceState());
		savedInstanceState.putBoolean("showAllRecents", showAllRecents);
	}

	@Override
	protected void applyStrings()
	{
		LocalizedStrings strings = AppServices.getStrings();
		setTitle(strings.get("add_channel_title"));
		searchButton.setContentDescription(strings.get("button_search"));
		searchEdit.setHint(strings.get("add_channel_enter_name"));
		updateEmptyState();
	}
	
	/**
	 * Without a failed search, it shows the "not found" texts and a link that clears the field and
	 * returns to the suggestions. After a search error, only the error text is shown.
	 */
	private void updateEmptyState()
	{
		LocalizedStrings strings = AppServices.getStrings();
		if ((pendingSearch == null) || !pendingSearch.hasError())
		{
			noChannelsDescription.setVisibility(View.VISIBLE);	
			noChannelsLink.setVisibility(View.VISIBLE);
			noChannelsText.setText(strings.get("add_channel_no_channels_found"));
			noChannelsDescription.setText(strings.get("add_channel_no_channels_found_description"));
			ContactViews.setLinkText(noChannelsLink, strings.get("add_channel_no_channels_found_link"), null, (v, span) ->
			{
				searchEdit.setText("");
				setDisplayMode(false, DisplayMode.SUGGEST);
			});
		}
		else
		{
			noChannelsDescription.setVisibility(View.GONE);	
			noChannelsLink.setVisibility(View.GONE);
			noChannelsText.setText(strings.get("add_channel_search_error"));
		}
	}

	@Override
	public void releaseData()
	{
		pendingSearch = null;
	}

	private enum DisplayMode
	{
		SUGGEST,
		CHANNEL
	}
}
