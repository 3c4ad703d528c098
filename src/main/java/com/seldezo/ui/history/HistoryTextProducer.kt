/*
 * Turns a history message into either list display info or a notification string, sharing one
 * parsing path that differs only in the final builder. produceInternal trims the text and finds
 * its links. When a named sender's text ends in its single link, that link may become a button:
 * learn-more for the news bot, or sign-in for a known-domain link whose path starts with app/aso.
 * Otherwise the text keeps its link spans and gets no button. Notifications fold the button label
 * into a localized template.
 */
package com.seldezo.ui.history

import android.net.Uri
import app.contacts.NewsBotContact
import app.links.Link
import app.links.LinkFinder
import com.seldezo.client.core.ILanguageManager
import com.seldezo.client.core.analytics.AccountRole
import com.seldezo.client.core.analytics.SignInContext
import com.seldezo.client.core.analytics.SignInMethod
import com.seldezo.client.core.analytics.SignInSource
import com.seldezo.platform.ServerConfig
import com.seldezo.platform.Strings
import com.seldezo.ui.ContactViews

class HistoryTextProducer {
    companion object {
        fun produceInfo(name: String?, unpack: Boolean, _text: String?, supportsDeepLinks: Boolean, locale: ILanguageManager): HistoryListItemTextInfo =
            produceInternal(name, unpack, _text, supportsDeepLinks, locale, this::produceTextInfo)

        /**
         * Notifications always pass true for deep-link support.
         */
        fun produceNotification(name: String?, unpack: Boolean, _text: String?, locale: ILanguageManager): String =
            produceInternal(name, unpack, _text, true, locale, this::produceNotificationText)

        private fun produceTextInfo(text: CharSequence?, links: List<Link>?, button: String?, buttonEnabled: Boolean, type: HistoryListItemButtonType?, url: String?, locale: ILanguageManager): HistoryListItemTextInfo =
            HistoryListItemTextInfo(text, links as MutableList<Any>?, button, buttonEnabled, type, url)

        private fun produceNotificationText(text: CharSequence?, links: List<Link>?, button: String?, buttonEnabled: Boolean, type: HistoryListItemButtonType?, url: String?, locale: ILanguageManager): String =
            if (text == null || button == null) {
                (text ?: "").toString()
            } else {
                locale.formatName("history_message_with_button_mock")
                    .replace("%text%", text.toString(), false)
                    .replace("%name%", button, false) }

        private fun <T> produceInternal(contact: String?, unpack: Boolean, _text: String?, supportsDeepLinks: Boolean, locale: ILanguageManager, build: (CharSequence?, List<Link>?, String?, Boolean, HistoryListItemButtonType?, String?, ILanguageManager) -> T): T {
            var text = _text ?: ""
            text = text.trim()
            // Links are searched in the trimmed text, so their offsets match the substrings taken
            // below.
            val links = LinkFinder.find(text, 7) as List<Link>?
            var link: Link? = null
            // Only a lone link reaching the very end of the text qualifies; any trailing words
            // after it keep the plain-text path.
            if (contact != null && links != null && links.size == 1) {
                link = links[0]
                if (link.end < text.length) {
                    link = null
                }
            }
            if (link != null) {
                val url = text.substring(link.start, link.end)
                var button: String? = null
                // Deep-link support decides whether the button is enabled, except for the news
                // bot, whose button is always enabled.
                var buttonEnabled = supportsDeepLinks
                val type: HistoryListItemButtonType?

                // News bot?
                if (!unpack && NewsBotContact.instance.sameNameAs(contact)) {
                    type = LearnMoreButtonType
                    button = locale.formatName("history_button_learn_more")
                    buttonEnabled = true
                } else if (!unpack) {
                    // Only known-domain links are parsed, and a parse failure simply yields no
                    // button.
                    val uri = if (ServerConfig.isKnownDomain(url)) try {
                        Uri.parse(url)
                    } catch (_: Throwable) {
                        null
                    } else null
                    val path = uri?.pathSegments
                    // A sign-in button needs at least three path segments, the first two being app
                    // and aso, as in /app/aso/x.
                    val show = path != null && path.size >= 3 && path[0] == "app" && path[1] == "aso"
                    if (show) {
                        button = locale.formatName("history_button_sign_in")
                        type = AnalyticsButtonType(SignInContext(SignInMethod.LINK, SignInSource.TRANSFORMERS, AccountRole.TEAM))
                    } else {
                        type = null
                    }
                } else {
                    type = null
                }
                // With a button, the text before the link, trimmed, becomes the message, and no
                // links are passed on.
                if (button != null) {
                    val message = text.substring(0, link.start).trim()
                    return build(Strings.nullIfEmpty(message), null, button, buttonEnabled, type, url, locale)
                }
            }
            // Every other case, including a qualifying link that got no button, keeps all links as
            // spans with no button.
            val spanned = ContactViews.applyLinkSpans(text, links)
            return build(Strings.nullIfEmpty(spanned), links, null, false, null, null, locale)
        }
    }
}
