/*
 * Background task that deletes one account's locally stored data. Message history is deleted and
 * the login server's cached lists are cleared for any username. Storage cleanup runs only when the
 * username is not empty. That cleanup removes the recents and settings config entries, the recent
 * image files, the crosslink icon files and the picture file. Each storage step fetches AppStorage
 * again, and no step depends on the result of another.
 */
package com.seldezo.client.accounts

import app.collections.BackgroundTask
import app.chatitems.RecentImageNames
import app.history.MessageHistory
import com.seldezo.client.core.LoginServerConnector
import com.seldezo.platform.AppStorage
import com.seldezo.platform.MediaUtils

class AccountDataCleaner(
    m: AccountManagerImpl,
    s: String,
    private val account: Account ) : BackgroundTask(s) {
    override fun execute() {
        val username = account.displayName
        val network = account.networkUrl
        MessageHistory.deleteData(username, network)
        if (!MediaUtils.isEmpty(username)) {
            val storage = AppStorage.getInstance()
            storage.remove(BaseAccount.generateConfigFileName(username, network, "recents"))
            val key = AccountImpl.accountKey(username, network)
            // Example of the prefix shape: RecentImageNames.prefix, "-", the account key, "-".
            // getStringArray returns the file names listed under it, and each one is deleted; a
            // null result deletes nothing.
            val prefix = RecentImageNames.prefix + "-" + key + "-"
            val keys = storage.getStringArray(prefix)
            keys?.forEach { storage.deleteFile(it) }
        }
        if (!MediaUtils.isEmpty(username)) {
            val storage = AppStorage.getInstance()
            storage.remove(BaseAccount.generateConfigFileName(username, network, "settings"))
            val prefix = CrosslinkIcons.makeCrosslinkIconName(username, network)
            // makeCrosslinkIconName can return null, and then no icon files are deleted. The
            // settings entry above is still removed.
            if (prefix != null) {
                val icons = storage.getStringArray(prefix)
                icons?.forEach { storage.deleteFile(it) }
            }
        }
        if (!MediaUtils.isEmpty(username)) {
            val storage = AppStorage.getInstance()
            // This is the same name that AccountSettings.getPictureFileName builds, so the
            // account's stored picture goes with it.
            storage.deleteFile(BaseAccount.generateConfigFileName(username, network, "picture"))
        }
        LoginServerConnector.clearCachedLists(username, network)
    }
}
