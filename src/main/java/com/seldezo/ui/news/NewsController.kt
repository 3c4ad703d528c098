/*
 * Runs the news bot's lifecycle from client events: event 0 builds a new bot from platform
 * services, 22 and 23 stop it, 1 reports its contact offline, and 142 re-registers that contact.
 * updateNewsState decides whether to start, gated by remote config and optionally by the user's
 * first message. Starting goes through PowerManagerImpl with NewsStartCallback, and a deferred
 * retry runs NewsRestartTask on a BackgroundTimer. Both helpers read newsBot and retryTask.
 */
package com.seldezo.ui.news

import app.collections.Scheduler
import app.contacts.NewsBotContact
import app.contacts.NewsBotProfile
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Singletons
import com.seldezo.client.core.analytics.UsernameHelper
import com.seldezo.client.core.events.Event
import com.seldezo.client.core.messages.ImageMessageHandler
import com.seldezo.client.core.messages.TextMessageHandler
import com.seldezo.client.core.news.NewsItemFactory
import com.seldezo.client.core.news.NewsFetcher
import com.seldezo.client.core.news.NewsBot
import com.seldezo.client.core.news.NewsConfig as NewsBotConfig
import com.seldezo.client.core.news.MessageEnvironmentWrapper
import com.seldezo.client.core.news.BotDeletedTracker
import com.seldezo.client.core.news.NewsReadTracker
import com.seldezo.platform.AppStorage
import com.seldezo.platform.AppVersion
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.RemoteConfigManager
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.hooks.DefaultPlatformHooks
import com.seldezo.platform.timer.BackgroundTimer
import com.seldezo.ui.UiEventListener

class NewsController(private val client: ClientSession) : UiEventListener {

	private val sentTracker = NewsReadTracker(Singletons.getAnalytics())
	private val receivedTracker = BotDeletedTracker(Singletons.getAnalytics())
	var newsBot: NewsBot? = null
		private set
	internal var retryTask: Scheduler? = null

	init {
		restoreLastChecked()
	}

	/**
	 * Returns null unless an event log, a message handler queue and device info are all available,
	 * because the text handler, the image handler and the config each need them.
	 */
	private fun createBotConfig(): NewsBotConfig? {
		val platformHooks = DefaultPlatformHooks()
		val newsFetcher = NewsFetcher(platformHooks)
		val appStorage = AppStorage.getInstance()
		val contactList = client.contactStore
		var textMessageHandler: TextMessageHandler? = null
		ServiceLocator.eventLog?.let {
			textMessageHandler = TextMessageHandler(MessageEnvironmentWrapper(it))
		}
		textMessageHandler?.let { textMessageHandler ->
			var imageMessageHandler: ImageMessageHandler? = null
			val eventLog = ServiceLocator.eventLog
			val messageQueue = if (eventLog != null) com.seldezo.platform.messageHandler else null
			if (eventLog != null && messageQueue != null) {
				imageMessageHandler =
					ImageMessageHandler(
						MessageEnvironmentWrapper(eventLog),
						messageQueue, historyItemFactory = NewsItemFactory
					)
			}
			imageMessageHandler?.let { imageMessageHandler ->
				ServiceLocator.deviceInfo?.let { deviceInfo ->
					return NewsBotConfig(
						newsFetcher,
						appStorage,
						contactList,
						textMessageHandler,
						imageMessageHandler,
						deviceInfo,
						BackgroundTimer(),
						86400000,
						AppVersion.getVersionName(),
						AppVersion.isAppReady() || client.isOfflineAllowed,
						storageKey
					)
				}
			}
		}
		return null
	}

	/**
	 * Per-user key made of the username, a colon, and the key built from the account name and the
	 * active profile; it also suffixes the stored last-checked name.
	 */
	private val storageKey: String
		get() {
			val username = client.username
			val account = client.accountName
			val profile = client.getActiveProfile()
			val userKey = UsernameHelper.makeUserKey(account, profile)
			return username + ":" + userKey
		}

	/**
	 * startNews, stopNews and disableNews all lock the controller, so these event handlers do not
	 * interleave with one another.
	 */
	private fun disableNews() {
		synchronized(this) {
			client.sendContactStatus(false, NewsBotContact.instance)
			updateNewsState()
			NewsBotContact.instance.status = 2
		}
	}

	private fun startNews() {
		synchronized(this) {
			// The previous bot is stopped before replacement; if no config can be built, that
			// stopped bot stays in newsBot.
			val bot = newsBot
			if (bot != null) {
				bot.stop()
			}
			restoreLastChecked()
			val botConfig = createBotConfig()
			if (botConfig != null) {
				newsBot = NewsBot(botConfig)
			}
		}
	}

	private fun stopNews() {
		synchronized(this) {
			ServiceLocator.logger.log("(NEWS) Stopping Acme News")
			NewsBotContact.instance.lastMessage = null
			retryTask?.stop()
			newsBot?.stop()
		}
	}

	/**
	 * Returns early when remote config disables news (detaching the tracker and dropping the bot
	 * from recents) or when a bot is already running; a null bot counts as not running.
	 */
	internal fun updateNewsState() {
		if (!RemoteConfigManager.instance.isNewsbotEnabled()) {
			ServiceLocator.logger.log("(NEWS) News disabled by Firebase config")
			client.connectionHolder.removeListener(receivedTracker)
			client.connectionHolder.removeRecent(NewsBotContact.instance)
			newsBot?.stop()
			return
		}
		if (newsBot?.isRunning() == true) {
			return
		}
		client.connectionHolder.addListener(receivedTracker)
		if (RemoteConfigManager.instance.isNewsbotDelayedUntilActivity()) {
			val config = ServiceLocator.getConfig()
			val sentTime = config.getLong("timeBeforeFirstSentMessage")
			val receivedTime = config.getLong("timeBeforeFirstReceivedMessage")
			// Both times at zero mean no message has been sent or received yet, so the check is
			// repeated ten minutes later, replacing any pending retry, until one has been.
			if (sentTime == 0L && receivedTime == 0L) {
				ServiceLocator.logger.log("(NEWS) User has not sent a message yet, not starting news bot")
				retryTask?.stop()
				// Try again in ten minutes
				retryTask = BackgroundTimer().also { task ->
					task.schedule(10 * 60_000L, NewsRestartTask(this), "retry news start")
				}
				return
			}
		}
		ServiceLocator.logger.log("(NEWS) Starting Acme News")
		// NewsStartCallback starts whatever newsBot holds when it runs, and does nothing if that
		// is null.
		PowerManagerImpl.getInstance().execute(NewsStartCallback(this), "start news")
	}

	private fun restoreLastChecked() {
		NewsBotContact.instance.displayName = AppStorage.getInstance().getRawString("last_checked_name" + storageKey)
		NewsBotProfile.setLanguageManager(ServiceLocator.deviceInfo)
		val contactList = client.contactStore
		// When the store has no entry for the bot's key, the contact is removed and the items
		// reloaded before it is attached again.
		if (contactList.findEntry(NewsBotContact.instance.key) == null) {
			contactList.removeEntry(NewsBotContact.instance)
			client.connectionHolder.reloadItems()
		}
		contactList.attachEntry(NewsBotContact.instance)
	}

	override fun onEvent(event: Event) {
		when (event.type) {
			142 -> {
				restoreLastChecked()
				return
			}
			0 -> startNews()
			22, 23 -> stopNews()
			1 -> disableNews()
			42 -> client.messageHistory?.addListener(sentTracker)
		}
	}
}
