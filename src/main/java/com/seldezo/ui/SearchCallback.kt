/*
 * Receives search-suggestion results for FindChannelActivity and applies them on the UI side
 * through SeldezoBase.postRunnable. Results with data update either the suggestion list and its
 * cache or the channel list, depending on mode. A result without data may trigger one retry, first
 * against the standard search URL, then against an alternate configured host. The retry is guarded
 * by retryFlag and an unchanged account; otherwise the lists are cleared.
 */
package com.seldezo.ui

import app.collections.FlagHolder
import app.collections.ItemList
import app.collections.StringUtils
import com.seldezo.client.core.AppLog
import com.seldezo.client.accounts.AccountImpl
import com.seldezo.client.core.LoginServerConnector
import com.seldezo.client.core.SearchSuggestions
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.ServerEndpoints
import com.seldezo.platform.SuggestionMode

internal class SearchCallback(
    private val activity: FindChannelActivity,
    private val mode: SuggestionMode,
    private val query: String,
    private val retryFlag: FlagHolder,
    private val account: AccountImpl,
    private val queryParts: Array<String>
) : SearchSuggestions() {

    override fun onSuggestionsWithData(sender: SearchSuggestions, url: String, data: ItemList) {
        // The address that produced data is stored statically on FindChannelActivity.
        FindChannelActivity.lastServerAddress = activity.serverAddress
        val seldezoBase = SeldezoBase.get()
        val searchMode = mode
        val address = query
        seldezoBase.postRunnable({
            // Posted work checks the activity, since it may be gone or finishing by the time it
            // runs.
            if (activity.isAlive() && !activity.isFinishing()) {
                // Mode ordinal 0 caches data under the query and shows it as suggestions. Any
                // other mode sets the channel list.
                if (searchMode.ordinal != 0) {
                    activity.setChannels(data)
                } else {
                    activity.suggestionCache.put(address, data)
                    FindChannelActivity.setSuggestSearches(activity, data)
                }
            }
        }, 0)
    }

    override fun onSuggestions(sender: SearchSuggestions, url: String) {
        // No pending search on the activity means nothing to update or retry.
        if (activity.pendingSearch == null) {
            return
        }
        // Retries only while loading or failed, while retryFlag is set, and while the client's
        // account matches this search's account. Clearing the flag lets it allow just this one
        // retry.
        if ((isLoading || isFailed) && retryFlag.getValue() &&
            account.isEquivalent(SeldezoBase.get().getClient().getAccount())
        ) {
            retryFlag.setValue(false)
            val searchUrl = ServerEndpoints.buildSearchUrl(null, query, queryParts, mode)
            // If the failed URL already used the standard host, the standard retry is skipped and
            // the alternate config is tried.
            if (!StringUtils.sameHost(url, searchUrl)) {
                AppGlobals.getFileStore().logInfo("(SEARCH SUGGESTIONS) Retrying with standard address")
                SeldezoBase.get().postRunnable({
                    if (activity.isAlive()) {
                        activity.serverAddress = null
                        search(searchUrl)
                    }
                }, 0)
                return
            }
            AppGlobals.getFileStore().logInfo("(SEARCH SUGGESTIONS) Requesting alternate config")
            val serverKey = LoginServerConnector.getServerKey(
                SeldezoBase.get().getClient().getCurrentCustomization(), null
            )
            if (serverKey != null) {
                AppGlobals.getFileStore().logError("(SEARCH SUGGESTIONS) Received alternate config", null)
                val scheme = serverKey.getWebUrl()
                // The alternate web URL is used only when non-empty and on a different host than
                // the failed URL. Otherwise control falls through to the clearing below.
                if (!MediaUtils.isEmpty(scheme) && !StringUtils.sameHost(url, scheme)) {
                    AppGlobals.getFileStore().logInfo("(SEARCH SUGGESTIONS) Retrying with alternate address")
                    val seldezoBase = SeldezoBase.get()
                    val address = query
                    val addrParts = queryParts
                    val searchMode = mode
                    seldezoBase.postRunnable({
                        if (!activity.isAlive()) {
                            return@postRunnable
                        }
                        activity.serverAddress = scheme
                        search(ServerEndpoints.buildSearchUrl(activity.serverAddress, address, addrParts, searchMode))
                    }, 0)
                    return
                }
            } else {
                AppLog.logError(
                    "(SEARCH SUGGESTIONS) Failed to get alternate config",
                    "entry",
                    "(SEARCH SUGGESTIONS) Failed to get alternate config",
                    null
                )
            }
        }
        // Reached when no retry was posted. It clears the channels field and empties whichever
        // list the mode shows.
        val searchMode = mode
        SeldezoBase.get().postRunnable({
            if (!activity.isAlive() || activity.isFinishing()) {
                return@postRunnable
            }
            activity.channels = null
            if (searchMode.ordinal != 0) {
                activity.setChannels(null)
            } else {
                FindChannelActivity.setSuggestSearches(activity, null)
            }
        }, 0)
    }
}
