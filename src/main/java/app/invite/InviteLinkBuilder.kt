/*
 * Builds invitation links for users and channels and hands each one to a LinkCallback, shortening
 * it through the dynamic-links API when an API key is set. A channel link may first need the
 * channel key, fetched by name on the environment's shared client. InviteLambda and
 * ContactLinkLambda then carry the resolved link into shortenLink. The key lookup and the
 * shortening each install their listener on that one client before sending. A chained shortening
 * works because ChannelKeyCallback detaches itself before calling on.
 */
package app.invite

import app.collections.TimerService
import app.picture.cache.Contact
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.URLEncoder

public class InviteLinkBuilder(environment: InviteEnvironment, apiKey: String?) {
  
  public fun createInviteLink(name: String?, type: InviteType, callback: LinkCallback, contact: Contact?) {
    when (type) {
      InviteType.USER -> {
        // Without an invitation code (the invitation service failed) the link is a simple download link: the
        // app's link to its site, with no invitation in it
        val url: String = if (name.isNullOrEmpty()) "https://www.app-site.example/" else buildInviteUrl(name, "user-invite")
        // A contact key adds a users link as the ofl fallback; without a key, the dynamic link has
        // none.
        val shortcutLink: String? = if (contact != null) {
          val key = contact.getKey()
          if (key != null) "http://app-site.example/users/k/${key}" else null
        } else {
          null
        }
        shortenLink(apiKey, callback, url, shortcutLink)
      }
      else -> {
        // Any non-user type is treated as a channel invite. Through InviteLambda mode 1, the
        // resolved channel link becomes the fallback of the shortened invitation.
        if (name == null || name.isEmpty()) {
          callback.onLink(null)
          return
        }
        val url: String = buildInviteUrl(name, "channel-invite")
        val key = contact?.getKey()
        resolveChannelLink(key, contact, InviteLambda(1, this, callback, url))
      }
    }
  }
  
  /**
   * Resolves the invitation link of the channel [contact] and shortens it for [callback].
   * Does nothing when the contact has no name.
   */
  
  public fun createChannelLink(contact: Contact?, callback: LinkCallback) {
    // A null contact also returns without ever calling callback.
    if (contact != null) {
      if (contact.getName() == null) {
        return
      }
      resolveChannelLink(contact.getKey(), contact, ContactLinkLambda(this, callback))
    }
  }
  
  private fun buildInviteUrl(name: String, paramName: String): String {
    return "https://www.app-site.example/data?$paramName=$name"
  }
  
  internal fun shortenLink(apiKey0: String?, callback: LinkCallback, longLink: String?, shortcutLink: String?) {
    if (longLink == null) {
      callback.onLink(null)
      return
    }
    // ofl is appended only when a fallback link exists; a null shortcutLink leaves the long link
    // without it.
    val ofl = if (shortcutLink == null) {
      ""
    } else {
      "&ofl=$shortcutLink"
    }
    val fullLongLink = "https://dynamic-links.example/?link=$longLink&apn=${environment.packageName}&" +
        "amv=435&efr=1&ibi=IOS_BUNDLE_ID&imv=4.24&isi=APP_STORE_ID$ofl"
    
    // Without an API key no request is made, and the unshortened dynamic link is delivered at
    // once.
    if (apiKey0 == null) {
      callback.onLink(fullLongLink)
      return
    }
    // The callback is held weakly, so if nothing else keeps it alive the result is dropped.
    val shortLinkCallback = ShortLinkCallback(this, WeakReference(callback), fullLongLink)
    val httpClient = environment.httpClient
    // Set before posting so that the response reaches this listener; the client is shared with
    // resolveChannelLink.
    httpClient.setListener(shortLinkCallback)
    val data = JSONObject()
    data.put("longDynamicLink", fullLongLink)
    val suffixOption = JSONObject()
    suffixOption.put("option", "UNGUESSABLE")
    data.put("suffix", suffixOption)
    // ShortLinkCallback logs this same tag when the request ends.
    analytics.setTag("shorten dynamic link")
    httpClient.postAsync("https://firebasedynamiclinks.googleapis.com/v1/shortLinks?key=$apiKey0",
        data.toString(), "application/json", null, true, true, null)
  }
  
  private fun resolveChannelLink(key: String?, contact: Contact?, callback: (String?) -> Unit) {
    // A known key needs no request, so the link is built at once.
    if (key != null) {
      callback("http://short-links.example/k/$key")
      return
    }
    if (contact == null) {
      callback(null as String?)
      return
    }
    val name = contact.getName()
    // first is null here, because a non-null key has already returned above; mode 0 maps the
    // looked-up key to a link.
    val channelLinkCallback = InviteLambda(0, callback, key, contact)
    
    val httpClient = environment.httpClient
    httpClient.setListener(ChannelKeyCallback(httpClient, channelLinkCallback))
    val encodedName = name?.let { URLEncoder.encode(it, "UTF-8") }
    val url = "http://i.app-site.example/channels-names?isname=true&channels=$encodedName"
    httpClient.getAsync(url, null, true, true, null)
  }
  
  private val environment: InviteEnvironment = environment
  
  internal val apiKey: String? = apiKey
  
  /**
   * Read once at construction from the environment; ShortLinkCallback reaches it through this
   * field.
   */
  internal val analytics: TimerService = environment.analytics
}
