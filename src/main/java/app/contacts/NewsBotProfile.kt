/*
 * News bot profile; website and about text are formatted through the formatter given to
 * setLanguageManager, and are null until one is set.
 */
package app.contacts

import app.picture.cache.UserRecord
import com.seldezo.client.core.MessageFormatter
import com.seldezo.platform.TimeUtils

object NewsBotProfile : UserRecord() {

    private var languageManager: MessageFormatter? = null

    @JvmStatic
    fun setLanguageManager(languageManager: MessageFormatter?) {
        this.languageManager = languageManager
    }

    override fun getWebsite(): String? = languageManager?.formatName("profile_news_bot_website")
    override fun getDisplayName(): String = NewsBotContact.displayName
    override fun getAbout(): String? = languageManager?.formatName("profile_news_bot_about")
    /**
     * Reads the wall clock on each call, so each read gives the current time.
     */
    override fun getTimestamp(): Long = TimeUtils.getWallClockMillis()
}
