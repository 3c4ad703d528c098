/*
 * Handles the callbacks of a channel search started from a FindChannelActivity and passes results
 * to it in runnables posted with SeldezoBase.postRunnable, dropping them once the activity is
 * dead, finishing or running a newer search. When a search ends with bad JSON or a timeout, the
 * flag in settings is set and the signed-in account matches the filter, the flag is cleared and
 * one retry is tried: first the standard find-channels URL, then the URL from an alternate config
 * fetched from the login server. If no retry starts, the activity's recent searches and channel
 * list are cleared.
 */
package com.seldezo.ui

import app.collections.FlagHolder
import app.collections.ItemList
import app.collections.StringUtils
import com.seldezo.client.accounts.AccountMatcher
import com.seldezo.client.core.ChannelSearch
import com.seldezo.client.core.LoginServerConnector
import com.seldezo.platform.ServerEndpoints
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.Strings

internal class FindChannelConnectionListener(private val activity: FindChannelActivity, private val settings: FlagHolder, private val accountFilter: AccountMatcher, private val address: String, private val server: String?) : ChannelSearch() {

    override fun onSearchResults(search: ChannelSearch, url: String?, items: ItemList?) {
        // Whatever searchUrl the activity holds now becomes the default, so the retries below also
        // decide what is stored here.
        FindChannelActivity.defaultSearchUrl = activity.searchUrl
        SeldezoBase.getInstance().postRunnable({
            // The identity check against currentSearch discards results from a search that a newer
            // one has replaced.
            if (activity.isAlive && !activity.isFinishing && (search === activity.currentSearch)) {
                activity.setChannels(items)
            }
        }, 0)
    }

    override fun onSearchFinished(search: ChannelSearch, finalUrl: String?) {
        // With no current search, nothing waits on this result, so there is neither a retry nor a
        // clearing.
        if (activity.currentSearch == null) {
            return
        }
        // settings works as a gate that is cleared on the next line, so each failure starts at
        // most one retry chain until something sets it again.
        if ((isBadJson() || isTimedOut()) && settings.value && accountFilter.isEquivalent(SeldezoBase.getInstance().getClient().getAccount())) {
            settings.value = false
            val standardUrl = ServerEndpoints.buildFindChannelsUrl(null, address, true, true, true, false, server, activity.selectedChannelTypeFilter, activity.activeTypeFilter)
            // If the failed URL already used the standard host, repeating it would not help, so
            // the code goes on to the alternate config.
            if (!StringUtils.sameHost(finalUrl, standardUrl)) {
                ServiceLocator.getLogger().logEvent("(SEARCH) Retrying with standard address")
                SeldezoBase.getInstance().postRunnable({
                    if (!activity.isAlive) {
                        return@postRunnable
                    }
                    // With searchUrl reset to null, a successful retry also stores null as
                    // defaultSearchUrl in onSearchResults.
                    activity.searchUrl = null
                    startChannelSearch(standardUrl)
                }, 0)
                return
            }
            ServiceLocator.getLogger().logEvent("(SEARCH) Requesting alternate config")
            // The alternate config is fetched directly in this callback, not in a posted runnable,
            // so it runs on whichever thread calls onSearchFinished.
            val config = LoginServerConnector.fetchAlternateConfig(SeldezoBase.getInstance().getClient().getEndpoint(), null)
            if (config != null) {
                ServiceLocator.getLogger().logError("(SEARCH) Received alternate config", null)
                val alternateUrl = config.getUrl()
                // An empty alternate URL, or one on the same host as the failed search, starts no
                // retry, and control falls through to the clearing below.
                if (!Strings.isEmpty(alternateUrl) && !StringUtils.sameHost(finalUrl, alternateUrl)) {
                    ServiceLocator.getLogger().logEvent("(SEARCH) Retrying with alternate address")
                    val channelAddress = address
                    val serverName = server
                    SeldezoBase.getInstance().postRunnable({
                        if (!activity.isAlive) {
                            return@postRunnable
                        }
                        // Setting searchUrl first makes the URL built on the next line use the
                        // alternate base.
                        activity.searchUrl = alternateUrl
                        startChannelSearch(ServerEndpoints.buildFindChannelsUrl(activity.searchUrl, channelAddress, true, true, true, false, serverName, activity.selectedChannelTypeFilter, activity.activeTypeFilter))
                    }, 0)
                    return
                }
            } else {
                ServiceLocator.getLogger().logError("(SEARCH) Failed to get alternate config", null)
            }
        }
        // Reached only when no retry was posted, and it uses the same staleness check as the
        // results.
        SeldezoBase.getInstance().postRunnable({
            if (activity.isAlive && !activity.isFinishing && (search === activity.currentSearch)) {
                activity.recentSearches = null
                activity.setChannels(null)
            }
        }, 0)
    }
}
