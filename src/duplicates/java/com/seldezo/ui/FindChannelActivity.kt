/*
 * Runs a channel search screen. Typed text is debounced into suggestion requests, and submitted
 * queries become channel search requests. A view flipper shows either the results (or a
 * no-channels message) or a page of typed suggestions, recent searches and trending searches.
 * Language, channel type and recent-activity filters are stored as indexes into lists built from
 * localized names, and changing the activity filter reruns the search. Network callbacks return
 * data through setChannels and the on...Loaded methods, which store the list and rebuild the
 * matching adapter. Saved state stores the shown page, the filters, the scroll positions and each
 * list as a JSON string.
 */
package com.seldezo.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.collections.Counter
import app.collections.FlagHolder
import app.collections.ItemList
import app.contacts.Channel
import com.seldezo.client.core.AppLog
import app.picture.cache.Contact
import app.picture.cache.Language
import com.seldezo.client.accounts.AccountImpl
import com.seldezo.client.core.ChannelSearch
import com.seldezo.client.core.ScreenTracker
import com.seldezo.client.core.analytics.ChannelSource
import com.seldezo.client.core.events.ErrorEvent
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.DeviceInfo
import com.seldezo.platform.ObjectList
import com.seldezo.platform.ServerEndpoints
import com.seldezo.platform.Strings
import com.seldezo.platform.WeakMessageHandler
import com.seldezo.ui.profile.ProfileLanguageText
import net.beltator.R
import org.json.JSONArray
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

/**
 * Overrides the search hooks of AddContactActivity. The flipper, searchEdit, searchButton and
 * resultsList it fills in readArguments are inherited fields.
 */
open class FindChannelActivity : AddContactActivity() {

    /**
     * Analytics source put on the profile intent. It is null until a suggestion row is tapped,
     * which sets it to POPULAR or SEARCH_CHANNEL.
     */
    var searchSource: ChannelSource? = null

    /**
     * Last state passed to setViewState. bindAdapter rebuilds the results only while it is
     * CHANNEL.
     */
    private var viewState: SuggestionMode? = null
    private var suggestionsList: ListView? = null
    var languageFilterButton: Button? = null
    var typeFilterButton: Button? = null
    private var activeFilterButton: Button? = null
    private var noChannelsLayout: LinearLayout? = null
    private var noChannelsText: TextView? = null
    private var noChannelsDescription: TextView? = null
    private var noChannelsLink: TextView? = null
    /**
     * Latest channel results. Each text change sets it to null, so a later save leaves out results
     * from an older query.
     */
    private var channels: ItemList<*>? = null
    /**
     * When non-null, the suggestion page lists only these rows and hides the recent and trending
     * sections.
     */
    var suggestSearches: ItemList<*>? = null
    var trendingSearches: ItemList<*>? = null
    var recentSearches: ItemList<*>? = null
    var languageFilters: MutableList<Language>? = null
    var channelTypeFilters: MutableList<StringPair>? = null
    /**
     * Code chosen by loadLanguageFilters: the device label if listed, else the locale tag if
     * listed, else an empty string.
     */
    var selectedLanguage: String? = null
    /**
     * When false and there are more than three recents, only two are listed, followed by a "more"
     * row.
     */
    var showAllRecents = false
    /**
     * Listener for the running channel search. startChannelSearch sets it, the cancel and clear
     * hooks and performSearch set it to null, and updateNoChannelsView reads it to decide whether
     * to show the error text.
     */
    var currentSearch: ChannelSearch? = null
    /**
     * Taken from the companion's defaultSearchUrl when the instance is created, so later changes
     * to that value reach only new instances.
     */
    var searchUrl = defaultSearchUrl
    /**
     * Carries the delayed what=1 message that receiveMessage turns into a suggestion request.
     */
    private var searchHandler: WeakMessageHandler? = null
    /**
     * Index into languageFilters. Index 0 is the empty placeholder entry, which means all
     * languages.
     */
    var selectedLanguageFilter = 0
    /**
     * Index into channelTypeFilters. Index 0 is the pair with an empty value, which means all
     * types.
     */
    var selectedChannelTypeFilter = 0
    /**
     * Suggestion lists keyed by exact query text. onQueryChanged checks it before scheduling a
     * request.
     */
    val suggestCache: MutableMap<String, ItemList<*>> = HashMap()
    /**
     * The active filter button toggles this between 0 and 1. A value of 1 marks the button
     * selected, and the value is passed into the search URL.
     */
    var activeTypeFilter = 0

    /**
     * Returns the chip_expand icon, drawn white on a light theme and black otherwise.
     * readArguments uses it as the end drawable of both filter buttons.
     */
    private fun applyDividerStyle(): Drawable? {
        val light = isLightTheme
        return ImageLoaderFacade.helper.getDrawable(
            "chip_expand",
            IconStyle.DEFAULT,
            if (light) IconStyle.WHITE else IconStyle.BLACK,
            null, null, null, null, 0
        )
    }

    /**
     * Replaces channelTypeFilters with five pairs of (display text, filter value), all read from
     * localized names. The first pair has an empty value, so index 0 applies no type filter.
     */
    private fun loadChannelTypeFilters() {
        val info = AppGlobals.getDeviceInfo()
        val list = ArrayList<StringPair>().also { channelTypeFilters = it }
        list.add(StringPair(info.formatName("add_channel_filter_type_all"), ""))
        list.add(StringPair(info.formatName("profile_channel_type_open_text"), info.formatName("profile_channel_type_open")))
        list.add(StringPair(info.formatName("profile_channel_type_broadcast_text"), info.formatName("profile_channel_type_broadcast")))
        list.add(StringPair(info.formatName("profile_channel_type_moderated_text"), info.formatName("profile_channel_type_moderated")))
        list.add(StringPair(info.formatName("profile_channel_type_moderated_plus_text"), info.formatName("profile_channel_type_moderated_plus")))
    }

    /**
     * Returns all three filters to index 0, clears the button highlights and resets the labels. It
     * builds a filter list only when that list does not exist yet. The three buttons must already
     * be bound, so this runs only after readArguments has found them.
     */
    private fun resetFilters() {
        val info = AppGlobals.getDeviceInfo()
        selectedLanguageFilter = 0
        selectedChannelTypeFilter = 0
        activeTypeFilter = 0
        languageFilterButton!!.isSelected = false
        typeFilterButton!!.isSelected = false
        activeFilterButton!!.isSelected = false
        languageFilterButton!!.text = info.formatName("add_channel_filter_language_all")
        typeFilterButton!!.text = info.formatName("add_channel_filter_type_all")
        if (languageFilters == null) {
            loadLanguageFilters()
        }
        if (channelTypeFilters == null) {
            loadChannelTypeFilters()
        }
    }

    /**
     * Rebuilds languageFilters from ProfileLanguageText and sorts it by display name. It then
     * inserts an empty Language at index 0, so real languages start at index 1. Example: if the
     * device label is not in the list but the locale tag is, selectedLanguage ends up as the
     * locale tag.
     */
    private fun loadLanguageFilters() {
        val languages = ProfileLanguageText.getLanguages()
        val list = languages.also { languageFilters = it }
        list.sortWith(Language.displayNameComparator)
        // The placeholder is inserted after sorting so that it stays first whatever its display
        // name is.
        list.add(0, Language("", ""))
        selectedLanguage = AppGlobals.getDeviceInfo().label
        var found = hasLanguageCode(list, selectedLanguage)
        if (!found) {
            selectedLanguage = DeviceInfo.getLocaleTag() ?: ""
            found = hasLanguageCode(list, selectedLanguage)
        }
        if (!found) {
            selectedLanguage = ""
        }
    }

    /**
     * Rebuilds the suggestion rows. When suggestSearches is set, only those rows are listed,
     * tagged POPULAR. Otherwise a recent section and then a trending section are listed, each with
     * a header, and an empty or null section is skipped.
     */
    internal fun refreshSuggestionList() {
        val items = ObjectList<Any?>()
        val client = AppGlobals.getDeviceInfo()
        val light = isLightTheme
        val sugg = suggestSearches
        if (sugg != null) {
            for (i in 0 until sugg.size()) {
                val caption = sugg[i] as String
                items.add(
                    SearchSuggestionItem(
                        caption,
                        light,
                        ContactSortMode.POPULAR
                    )
                )
            }
        } else {
            val recent = recentSearches
            if (recent != null && recent.size() > 0) {
                items.add(
                    ContactListItemView.createHeader(
                        client.formatName("add_channel_recent_searches"),
                        null,
                        isNightMode,
                        0,
                        light
                    )
                )
                // With five recents and showAllRecents false, max is 2 and a "more" row follows.
                // With exactly three recents, all three are shown and no "more" row is added.
                val max = if (showAllRecents || recent.size() <= 3) recent.size() else 2
                for (i in 0 until max) {
                    val caption = recent[i] as String
                    val t2 = SearchSuggestionItem(
                        caption,
                        light,
                        ContactSortMode.RECENT
                    )
                    items.add(t2)
                }
                if (!showAllRecents && recent.size() > 3) {
                    items.add(SearchSuggestionMoreItem(light))
                }
            }
            val trending = trendingSearches
            if (trending != null && trending.size() > 0) {
                items.add(
                    ContactListItemView.createHeader(
                        client.formatName("add_channel_trending_searches"),
                        null,
                        isNightMode,
                        0,
                        light
                    )
                )
                for (i in 0 until trending.size()) {
                    val caption = trending[i] as String
                    items.add(
                        SearchSuggestionItem(
                            caption,
                            light,
                            ContactSortMode.POPULAR
                        )
                    )
                }
            }
        }
        // The first call creates and attaches an adapter. Later calls release the old item views
        // before giving the same adapter the new list and notifying it.
        var adapter = ListUtils.getItemAdapter(suggestionsList)
        if (adapter == null) {
            adapter = ContactListAdapter()
            adapter.setItems(items)
            suggestionsList!!.adapter = adapter
        } else {
            ContactListItemView.releaseItems(adapter.getItems())
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Uses currentSearch to choose between the error text and the no-results text. Only a failed
     * search hides the description and the link.
     */
    private fun updateNoChannelsView() {
        val client = AppGlobals.getDeviceInfo()
        val search = currentSearch
        if (search != null && search.isFailed) {
            noChannelsDescription!!.visibility = View.GONE
            noChannelsLink!!.visibility = View.GONE
            noChannelsText!!.text = client.formatName("add_channel_search_error")
        } else {
            noChannelsDescription!!.visibility = View.VISIBLE
            noChannelsLink!!.visibility = View.VISIBLE
            noChannelsText!!.text = client.formatName("add_channel_no_channels_found")
            noChannelsDescription!!.text = client.formatName("add_channel_no_channels_found_description")
            // The link's action clears the query and switches back to the suggestions page.
            ContactViews.linkifyTextWithAction(
                noChannelsLink,
                client.formatName("add_channel_no_channels_found_link"),
                null
            ) { _, _ ->
                searchEdit!!.setText("")
                setViewState(false, SuggestionMode.SUGGEST)
            }
        }
    }

    override fun cancelPendingWork() {
        // Dropping the reference makes updateNoChannelsView treat the state as not failed.
        currentSearch = null
    }

    override fun onSearchStarted() {
        suggestionsList!!.setSelection(0)
    }

    override fun clearAdapter() {
        currentSearch = null
        currentSearch = null
        // Also cancels a pending debounced suggestion request.
        searchHandler?.removeMessages(1)
    }

    /**
     * Turns channels into ChannelItemView rows, skipping entries that are not Channel objects. It
     * swaps the rows into the results adapter and shows the channel page. It returns early while
     * resultsList is not bound.
     */
    override fun onSearchPrepared() {
        val list = resultsList ?: return
        val items = channels

        var adapter = ListUtils.getItemAdapter(list)
        if (adapter == null) {
            adapter = ContactListAdapter()
        }

        val newItems: ObjectList<Any?> = ObjectList()
        if (items != null && items.size() > 0) {
            val firstLetterTitles = isLightTheme
            for (i in 0 until items.size()) {
                val channel = items[i]
                if (channel is Channel) {
                    val view = ChannelItemView()
                    view.bind(channel, ScreenKind.ADD_CHANNEL, false, firstLetterTitles)
                    newItems.add(view)
                }
            }
        }

        // The adapter is switched to the new list before the old items are released.
        val currentItems = adapter.getItems()
        adapter.setItems(newItems)
        ContactListItemView.releaseItems(currentItems)
        resultsList!!.adapter = adapter

        // setViewState reads the adapter count to choose between the results list and the
        // no-channels layout, so it must run after the adapter is attached.
        setViewState(true, SuggestionMode.CHANNEL)
    }

    override fun bindAdapter() {
        if (viewState == SuggestionMode.CHANNEL) {
            onSearchPrepared()
        }
    }

    /**
     * Reapplies every localized text on the screen and rebuilds both filter lists.
     * selectedLanguageFilter and selectedChannelTypeFilter keep their index values.
     */
    override fun onRefreshEnd() {
        val client = AppGlobals.getDeviceInfo()
        title = client.formatName("add_channel_title")
        searchButton!!.contentDescription = client.formatName("button_search")
        searchEdit!!.hint = client.formatName("add_channel_enter_name")
        updateNoChannelsView()
        activeFilterButton!!.text = client.formatName("add_channel_filter_active_recently")
        loadLanguageFilters()
        loadChannelTypeFilters()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result code of 14 from a started screen is passed on to this activity's caller, and
        // this activity then finishes. Every code also reaches the base class.
        if (resultCode == 14) {
            setResult(14, data)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads back what onSaveInstanceState wrote. A saved flipper child of 0 maps to the CHANNEL
     * state. languageFilters and channelTypeFilters must already exist, because both are indexed
     * here.
     */
    override fun onRestoreInstanceState(inState: Bundle) {
        super.onRestoreInstanceState(inState)
        val viewState = if (inState.getInt("flipperDisplayedChild") == 0) {
            SuggestionMode.CHANNEL
        } else {
            SuggestionMode.SUGGEST
        }
        setViewState(false, viewState)

        val langId = inState.getInt("selectedLanguageFilter")
        var selectedLanguage: Language? = null
        // Index 0 and any out-of-range value fall back to all languages. Example: a saved index of
        // 3 with a list of size 3 gives 0.
        if (langId > 0 && langId < languageFilters!!.size) {
            selectedLanguage = languageFilters!![langId]
        }
        if (selectedLanguage != null) {
            selectedLanguageFilter = langId
            languageFilterButton!!.text = ProfileLanguageText.getDisplayName(selectedLanguage.code)
        } else {
            selectedLanguageFilter = 0
            languageFilterButton!!.text =
                AppGlobals.getDeviceInfo().formatName("add_channel_filter_language_all")
        }
        languageFilterButton!!.isSelected = selectedLanguageFilter != 0
        selectedChannelTypeFilter = inState.getInt("selectedChannelTypeFilter")
        typeFilterButton!!.isSelected = selectedChannelTypeFilter != 0
        channelTypeFilters!![selectedChannelTypeFilter]
            .also { typeFilterValue -> typeFilterButton!!.text = typeFilterValue.second }
        activeTypeFilter = inState.getInt("selectedActiveTypeFilter")
        activeFilterButton!!.isSelected = 1 == activeTypeFilter
        val channelsJson = inState.getString("channels")
        var array: JSONArray
        // Each JSON list is parsed in its own try block. A failed parse is logged and leaves only
        // that field unchanged, and restoring continues.
        try {
            array = JSONArray(channelsJson)
            val channels = ObjectList<Any?>()
            val length = array.length()
            for (j in 0 until length) {
                channels.add(Channel.fromJson(array.getJSONObject(j)))
            }
            // setChannels also marks channels that are known contacts and shows the page.
            setChannels(channels)
        } catch (e: Exception) {
            AppGlobals.getFileStore().logError("Error parsing channels", e)
        }
        resultsList!!.onRestoreInstanceState(inState.getParcelable("channelScrollPosition"))

        val recentJson = inState.getString("recentChannelSearches")
        try {
            array = JSONArray(recentJson)
            val searches = ObjectList<Any?>()
            val length = array.length()
            for (j in 0 until length) {
                searches.add(array.getString(j))
            }
            recentSearches = searches
        } catch (e: Exception) {
            AppGlobals.getFileStore().logError("Error parsing suggest searches", e)
        }

        val trendingJson = inState.getString("trendingSearches")
        try {
            array = JSONArray(trendingJson)
            val trending = ObjectList<Any?>()
            val length = array.length()
            for (j in 0 until length) {
                trending.add(array.getString(j))
            }
            trendingSearches = trending
        } catch (e: Exception) {
            AppGlobals.getFileStore().logError("Error parsing trending searches", e)
        }

        // Saved typed suggestions are restored only while the search box has text. With an empty
        // box, the page falls back to recent and trending rows.
        if (!searchEdit!!.text.isNullOrEmpty()) {
            val suggestJson = inState.getString("suggestSearches")
            try {
                array = JSONArray(suggestJson)
                val search = ObjectList<Any?>()
                val length = array.length()
                for (j in 0 until length) {
                    search.add(array.getString(j))
                }
                suggestSearches = search
            } catch (e: Exception) {
                AppGlobals.getFileStore().logError("Error parsing suggest searches", e)
            }
        }

        showAllRecents = inState.getBoolean("showAllRecents")
        // The rows are rebuilt from every restored list and from showAllRecents before the scroll
        // position is applied, so the position refers to the rebuilt rows.
        refreshSuggestionList()
        suggestionsList!!.onRestoreInstanceState(inState.getParcelable("suggestScrollPosition"))
    }

    override fun onResume() {
        super.onResume()
        ScreenTracker.getInstance().trackScreen("/FindChannel", null)
    }

    /**
     * Writes the flipper child, the three filter indexes, both scroll positions and each list as a
     * JSON string. Null lists are skipped, except recentSearches, which must be set here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("flipperDisplayedChild", flipper!!.displayedChild)

        var array: JSONArray
        val channels = channels
        if (channels != null) {
            array = JSONArray()
            for (i in 0 until channels.size()) {
                // Every saved entry is cast to Channel and stored in its toJson form.
                array.put((channels[i] as Channel).toJson())
            }
            outState.putString("channels", array.toString())
        }
        outState.putInt("selectedLanguageFilter", selectedLanguageFilter)
        outState.putInt("selectedChannelTypeFilter", selectedChannelTypeFilter)
        outState.putInt("selectedActiveTypeFilter", activeTypeFilter)

        outState.putParcelable("channelScrollPosition", resultsList!!.onSaveInstanceState())

        array = JSONArray()
        val recent = recentSearches!!
        for (i in 0 until recent.size()) {
            array.put(recent[i] as String)
        }
        outState.putString("recentChannelSearches", array.toString())

        trendingSearches?.let {
            val array2 = JSONArray()
            for (i in 0 until it.size()) {
                array2.put(it[i] as String)
            }
            outState.putString("trendingSearches", array2.toString())
        }

        val suggestSearches = suggestSearches
        if (suggestSearches != null) {
            val array2 = JSONArray()
            for (i in 0 until suggestSearches.size()) {
                array2.put(suggestSearches[i] as String)
            }
            outState.putString("suggestSearches", array2.toString())
        }

        suggestionsList!!.onSaveInstanceState()
            .let { outState.putParcelable("suggestScrollPosition", it) }

        outState.putBoolean("showAllRecents", showAllRecents)
    }

    /**
     * Builds the search URL from searchUrl, the query, the selected language's code and the type
     * and active filters. It starts a listener that works on a copy of the current account, and
     * stores that listener in currentSearch before calling start.
     */
    internal fun startChannelSearch(query: String?) {
        var lang: String? = null
        if (activeTypeFilter >= 0 && activeTypeFilter < languageFilters!!.size) {
            lang = languageFilters!![selectedLanguageFilter].code
        }
        val uri = ServerEndpoints.buildFindChannelsUrl(
            searchUrl,
            query,
            true,
            true,
            true,
            false,
            lang,
            selectedChannelTypeFilter,
            activeTypeFilter
        )
        val isRunning = FlagHolder(true)
        val account = AccountImpl()
        account.copyFrom(SeldezoBase.getInstance().client.account)
        FindChannelConnectionListener(this, isRunning, account, query, lang)
            .also { currentSearch = it }
            .start(uri)
    }

    /**
     * Inflates the layout, binds the views and wires the list, text and filter listeners. Only
     * when extras is null does it load recent searches, request trending ones, show the
     * suggestions page and reset the filters.
     */
    override fun readArguments(extras: Bundle?) {
        setContentView(R.layout.activity_find_channel)

        flipper = findViewById(R.id.find_channel_flipper) as ViewFlipper
        searchEdit = findViewById(R.id.find_channel_name) as ClearButtonEditText
        searchButton = findViewById(R.id.find_channel_search) as ImageButton
        resultsList = findViewById(R.id.find_channel_list) as ListViewEx
        noChannelsLayout =
            findViewById(R.id.find_channel_no_channels_found_layout) as LinearLayout
        noChannelsText = findViewById(R.id.find_channel_no_channels_found) as TextView
        noChannelsDescription =
            findViewById(R.id.find_channel_no_channels_found_description) as TextView
        noChannelsLink = findViewById(R.id.find_channel_no_channels_found_link) as TextView
        suggestionsList = findViewById(R.id.find_channel_suggestions_list) as ListView
        languageFilterButton = findViewById(R.id.find_channel_filter_language) as Button
        typeFilterButton = findViewById(R.id.find_channel_filter_type) as Button
        activeFilterButton = findViewById(R.id.find_channel_filter_active) as Button

        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(languageFilterButton!!, null, null, applyDividerStyle(), null)
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(typeFilterButton!!, null, null, applyDividerStyle(), null)

        // Tapping a result opens ProfileActivity with the channel's details. Rows that are not
        // ContactListItemView, or whose contact is not a Channel, are ignored.
        resultsList!!.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.adapter.getItem(position)
            if (item !is ContactListItemView) {
                return@setOnItemClickListener
            }

            val contact = item.contact
            if (contact !is Channel) {
                return@setOnItemClickListener
            }
            val channel = contact
            val intent = Intent(this@FindChannelActivity, ProfileActivity::class.java)
            intent.putExtra("type", ActionType.ADD.name)
            intent.putExtra("contact_name", channel.getName())
            intent.putExtra("contact_type", channel.getType())
            intent.putExtra("channel_info", true)
            intent.putExtra("channel_about", channel.getDescription())
            intent.putExtra("channel_owner", channel.getOwner())
            intent.putExtra("channel_subscribers", channel.getSubscribers())
            intent.putExtra("channel_type", channel.channelType)
            intent.putExtra("channel_pass_protected", channel.isPasswordProtected())
            intent.putExtra("context", searchSource)
            val client = SeldezoBase.getInstance().client
            val existing = client.contacts.getContact(channel)
            // An existing contact supplies its own profile. Otherwise a profile found in the index
            // is kept only if its status type matches the one on the channel's profile.
            var statusProfile: Contact?
            if (existing != null) {
                statusProfile = existing.profile
            } else {
                statusProfile = client.contactsIndex.findProfile(
                    channel.getName(),
                    client.account.username,
                    channel.getType()
                )
                if (statusProfile == null || statusProfile.statusType != channel.profile.statusType) {
                    statusProfile = null
                }
            }
            if (statusProfile != null) {
                val statusType = statusProfile.statusType
                // Only status type 1 or a type above 2 attaches the profile JSON. Types 0 and 2
                // send none.
                if (statusType == 1L || statusType > 2L) {
                    intent.putExtra(
                        "contact_profile",
                        statusProfile.toJson()?.toString()
                    )
                }
            }
            // Started with request code 13. onActivityResult acts only on the result code.
            startActivityForResult(intent, 13)
        }
        searchEdit!!.addTextChangedListener(FindChannelSearchWatcher(this@FindChannelActivity))

        suggestionsList!!.apply {
            setOnItemClickListener { parent, _, position, _ ->
                val item = parent.adapter.getItem(position)
                if (item !is ContactListItemView) {
                    return@setOnItemClickListener
                }
                // The "more" row expands the recents in place and starts no search.
                if (item is SearchSuggestionMoreItem) {
                    showAllRecents = true
                    refreshSuggestionList()
                } else {
                    if (item !is SearchSuggestionItem) {
                        return@setOnItemClickListener
                    }

                    val caption = item.getText() ?: return@setOnItemClickListener
                    searchEdit!!.setText(caption)
                    // Typed-suggestion and trending rows are owned by POPULAR and report
                    // ChannelSource.POPULAR. Recent rows report SEARCH_CHANNEL.
                    searchSource = if (item.getOwner() == ContactSortMode.POPULAR) {
                        ChannelSource.POPULAR
                    } else {
                        ChannelSource.SEARCH_CHANNEL
                    }
                    submitQuery(caption)
                    searchEdit!!.apply {
                        // Moves the cursor to the end of the inserted text.
                        setSelection(text?.length ?: 0)
                    }
                }
            }
            // Every branch returns true, so the long press is always consumed. The delete menu
            // opens only for a suggestion row within the recents that are shown, and only while no
            // typed suggestions are listed. Example: with five recents collapsed, an id of 3 or
            // higher is refused.
            setOnItemLongClickListener { parent, _, position, id ->
                val list = recentSearches
                if (list == null || list.empty()) {
                    return@setOnItemLongClickListener true
                } else if (parent.adapter.getItem(position) !is SearchSuggestionItem) {
                    return@setOnItemLongClickListener true
                } else if (id > list.size()) {
                    return@setOnItemLongClickListener true
                } else if (!showAllRecents && list.size() > 3 && id >= 3) {
                    return@setOnItemLongClickListener true
                } else {
                    val suggestions = suggestSearches
                    if (suggestions != null && suggestions.size() > 0) {
                        return@setOnItemLongClickListener true
                    } else {
                        val identifiers: MutableList<Counter> = ArrayList()
                        identifiers.add(Counter(R.id.menu_delete_all_recent_searches))
                        val client = AppGlobals.getDeviceInfo()
                        val adapter = RecentSearchAdapter(this@FindChannelActivity, true, true, identifiers, client)
                        adapter.setCheckable(true)
                        popupMenu = adapter.show(
                            this@FindChannelActivity,
                            client.formatName("add_channel_recent_searches"),
                            R.layout.menu_check,
                            isLightTheme
                        )
                        return@setOnItemLongClickListener true
                    }
                }
            }
        }

        // Messages sent through this handler are delivered to receiveMessage.
        searchHandler = WeakMessageHandler(this)
        if (extras == null) {
            val timeSource = AppGlobals.getTimeSource()
            recentSearches = timeSource.getRecentSearches()
            refreshSuggestionList()
            startSuggestSearch(null, com.seldezo.platform.SuggestionMode.TRENDING)
            setViewState(false, SuggestionMode.SUGGEST)
            resetFilters()
        }

        languageFilterButton!!.setOnClickListener { show(SearchFilterType.LANGUAGE) }
        typeFilterButton!!.setOnClickListener { show(SearchFilterType.CHANNEL_TYPE) }
        activeFilterButton!!.setOnClickListener {
            // Toggles between 0 and 1, then reruns the search with the current text. Null text
            // counts as empty, and leading and trailing characters up to the space character are
            // trimmed.
            activeTypeFilter = if (0 == activeTypeFilter) 1 else 0
            activeFilterButton!!.isSelected = 1 == activeTypeFilter
            setSearching(true)
            var query = ListUtils.getEditText(searchEdit)
            if (query == null) {
                query = ""
            }
            startChannelSearch(query.trim { it <= ' ' })
        }

        // The list is refilled in display-name order, with the placeholder at index 0, before the
        // load below completes.
        loadLanguageFilters()

        ProfileLanguageText.load(null) {
            loadLanguageFilters()
        }
    }

    /**
     * Handles a submitted query. It resets the filters, records the text and reloads the recents,
     * then either shows suggestions for empty text or starts a search. The pending suggestion
     * message is removed last, so a debounced request does not fire after the submit.
     */
    override fun performSearch(query: String?) {
        resetFilters()
        currentSearch = null
        val timeSource = AppGlobals.getTimeSource()
        timeSource.setSearchText(query)
        recentSearches = timeSource.getRecentSearches()
        refreshSuggestionList()
        if (this.flipper != null) {
            if (Strings.isEmpty(query)) {
                setSearching(false)
                setViewState(true, SuggestionMode.SUGGEST)
            } else {
                setSearching(true)
                startChannelSearch(query)
            }
        }
        searchHandler?.removeMessages(1)
    }

    /**
     * Every edit drops the channel results and shows the suggestions page. Empty text clears the
     * typed suggestions, and a cached query reuses its list. Otherwise each change replaces the
     * earlier pending message, so typing "ab" quickly leaves only the "ab" request.
     */
    override fun onQueryChanged(query: String?) {
        channels = null
        setViewState(true, SuggestionMode.SUGGEST)
        if (query!! == "") {
            suggestSearches = null
            searchHandler!!.removeMessages(1)
            refreshSuggestionList()
        } else if (suggestCache.containsKey(query)) {
            suggestSearches = suggestCache[query]
            refreshSuggestionList()
        } else {
            // Ask for suggestions once the text has not changed for a second
            searchHandler?.let {
                it.removeMessages(1)
                it.sendMessageDelayed(it.obtainMessage(1, query), 1000L)
            }
        }
    }

    internal fun onSuggestSearchesLoaded(searches: ItemList<*>?) {
        suggestSearches = searches
        refreshSuggestionList()
    }

    /**
     * Acts only while the flipper is bound. An ErrorEvent with code 15 shows the duplicate toast.
     * Type 101 removes from the results the first row whose contact has type 1 and the name given
     * in the payload.
     */
    override fun onEvent(ev: Event) {
        super.onEvent(ev)
        if (this.flipper != null) {
            when (ev.type) {
                4 -> {
                    if ((ev as ErrorEvent).code == 15) {
                        showToast(
                            AppGlobals.getDeviceInfo().formatName("add_channel_duplicate")
                        )
                    }
                }
                // The work is posted with a delay of 0 and checks isAlive when it runs, because
                // the activity may have gone by then.
                101 -> SeldezoBase.getInstance().postRunnable({
                    if (isAlive) {
                        val list = resultsList ?: return@postRunnable
                        val adapter = ListUtils.getItemAdapter(list)
                            ?: return@postRunnable
                        val items = adapter.items ?: return@postRunnable
                        for (i in 0 until items.size()) {
                            val item = (items[i] as ContactListItemView).contact
                            if (item != null && item.type == 1 && item.sameNameAs(ev.payload as String?)) {
                                // The loop stops after the first removal, so no index is read
                                // after the remaining items shift.
                                items.remove(i)
                                adapter.notifyDataSetChanged()
                                break
                            }
                        }
                    }
                }, 0)
            }
        }
    }

    /**
     * Stores the results and updates the no-results text. It marks each Channel that AppLog finds
     * by name as selected and copies that contact's profile onto it, then shows the page.
     */
    internal fun setChannels(channels: ItemList<*>?) {
        this.channels = channels
        updateNoChannelsView()
        if (channels != null && channels.size() > 0) {
            for (i in 0 until channels.size()) {
                val item = channels[i]
                if (item !is Channel) {
                    continue
                }
                val channel = item
                val contact = AppLog.getInstance().findContact(channel.getName())
                channel.setSelectedFlag(contact != null)
                if (contact != null) {
                    channel.setProfile(contact.profile)
                }
            }
        }
        showPage()
    }

    /**
     * Requests suggestions of the given mode, with a null query for trending, including the
     * client's account names. SearchCallback receives the results.
     */
    private fun startSuggestSearch(
        query: String?,
        mode: com.seldezo.platform.SuggestionMode
    ) {
        val client = SeldezoBase.getInstance().client
        val names = client.getAccountNames()
        val uri = ServerEndpoints.buildSearchUrl(searchUrl, query, names, mode)
        val isRunning = FlagHolder(true)
        val account = AccountImpl()
        SearchCallback(this, mode, query, isRunning, account, names).start(uri)
    }

    /**
     * Callback for the trending request started in readArguments.
     */
    internal fun onTrendingSearchesLoaded(searches: ItemList<*>?) {
        trendingSearches = searches
        refreshSuggestionList()
    }

    /**
     * Collapses the recents, empties both the in-memory list and the stored history, and rebuilds
     * the rows. recentSearches must be non-null.
     */
    internal fun clearRecentSearches() {
        showAllRecents = false
        val timeSource = AppGlobals.getTimeSource()
        recentSearches!!.reset()
        timeSource.clearRecentSearches()
        refreshSuggestionList()
    }

    /**
     * Only what=1 is handled, and it is dropped once the activity is no longer alive.
     */
    override fun receiveMessage(msg: Message) {
        when (msg.what) {
            1 -> if (isAlive) {
                startSuggestSearch(
                    msg.obj as String?,
                    com.seldezo.platform.SuggestionMode.SUGGEST
                )
            }
        }
    }

    /**
     * Records the state. A state with ordinal 0 shows flipper child 1. Any other state shows child
     * 0 and chooses between the results list and the no-channels layout by adapter count; with no
     * adapter, the list stays visible and the layout is hidden. The empty flag is passed to
     * showPage.
     */
    private fun setViewState(empty: Boolean, state: SuggestionMode) {
        var displayedChild = 0
        viewState = state
        if (0 == state.ordinal) {
            displayedChild = 1
        } else {
            val adapter = ListUtils.getItemAdapter(resultsList)
            resultsList!!.visibility =
                if (adapter != null && adapter.count == 0) View.GONE else View.VISIBLE
            noChannelsLayout!!.visibility =
                if (adapter != null && adapter.count == 0) View.VISIBLE else View.GONE
        }
        showPage(empty, displayedChild)
    }

    /**
     * Opens a checkable popup for the language or channel type filter, with a matching localized
     * title, and keeps it in popupMenu.
     */
    private fun show(type: SearchFilterType) {
        val client = AppGlobals.getDeviceInfo()
        val theme = isLightTheme

        val adapter = ChannelFilterAdapter(this, true, true, type, client)
        adapter.setCheckable(true)
        val title = client.formatName(
            if (type == SearchFilterType.LANGUAGE)
                "add_channel_filter_language_title"
            else
                "add_channel_filter_channel_type_title"
        )
        popupMenu = adapter.show(this@FindChannelActivity, title, R.layout.menu_check, theme)
    }

    // Tells whether the list holds a language with the given code
    private fun hasLanguageCode(languages: MutableList<Language>, languageCode: String?): Boolean {
        var i = 0
        val size = languages.size
        while (i < size) {
            val language = languages[i]
            if (language.code == languageCode) {
                // The match is taken out and put back at the same index, so the list keeps the
                // same order and size.
                languages.removeAt(i)
                languages.add(i, language)
                return true
            }
            ++i
        }
        return false
    }

    companion object {
        /**
         * Starting value of searchUrl for each new instance, shared through the companion.
         */
        var defaultSearchUrl: String? = null
    }
}
