/*
 * Routes incoming links to the app's actions: contact invitations, channel connections, channel
 * lookups by hash or sid, and sign-in through a work network. handleUri serves links from invites,
 * handleUrl serves only sign-in links, and handleIntentUri serves links delivered by intents on an
 * http or custom scheme. Each lookup starts an async request on a new HttpClient whose listener
 * finishes the work later. A timer tag is set first, under the same string that the listener logs.
 * Other actions go straight to the application class or to a launch intent built by openAsoSignIn.
 */
package app.invite

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.seldezo.client.core.Logger
import com.seldezo.client.core.analytics.SignInContext
import com.seldezo.client.core.analytics.SignInMethod
import com.seldezo.platform.HttpClient
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.ServerConfig
import com.seldezo.platform.Strings
import com.seldezo.ui.SeldezoBaseApplication

public class DeepLinkHandler internal constructor() {

  /**
   * Handles a deep link [uri] with a contact invitation, a channel invitation, a channel hash
   * or an ASO sign-in. Returns true when the link was recognized.
   */
  public fun handleUri(uri: Uri, context: Activity): Boolean {
    val host = uri.host
    // The bare work-network host and any subdomain of it count here. The result is then decided by
    // the path alone, so such a link never reaches the invite checks below.
    if (host != null && (host.equals("work-network.example", ignoreCase = true) ||
        host.endsWith(".work-network.example", ignoreCase = true))) {
      return handleAsoUri(uri, context, SignInContext(SignInMethod.LINK))
    }
    if (uri.host == "short-links.example" || (uri.scheme == "https" && uri.host == "www.app-site.example")) {
      // A user-invite parameter wins over every channel form on both hosts.
      var param = uri.getQueryParameter("user-invite")
      if (param != null) {
        SeldezoBaseApplication.openContactInvitation(param!!, null)
        return true
      } else {
        // Channel shortcut: the last path segment is a channel hash
        if (uri.host == "short-links.example") {
          val shortcutLast = uri.lastPathSegment
          // Any non-empty last segment starts the lookup and returns true at once; for example,
          // the path /abc gives the hash abc. On the short-link host, a channel-invite parameter
          // is therefore only read when the path has no segments.
          if (shortcutLast != null && shortcutLast!!.isNotEmpty()) {
            val channelHash = uri.lastPathSegment
            val request = HttpClient()
            request.setListener(ChannelNameCallback())
            val timerTag = "channel name from hash" // NON-NLS
            val logger = PowerManagerImpl.getInstance()
            // ChannelNameCallback logs under this same tag when the response or error arrives.
            logger.setTag(timerTag)
            val requestUrl = "http://i.app-site.example/channels-names?iskey=true&channels=" +
                Uri.encode(channelHash)
            request.getAsync(requestUrl, null, true, true, null)
            return true
          }
        }
        param = uri.getQueryParameter("channel-invite")
        if (param != null) {
          SeldezoBaseApplication.openChannelConnection(param!!)
          return true
        }
      }
    }
    // Unrecognized hosts, and recognized hosts with none of the expected parameters, both end
    // here.
    return false
  }
  
  /**
   * Parses [url] and handles it only if its path is `app/aso/[key]`.
   */
  public fun handleUrl(url: String, activity: Activity, signInContext: SignInContext?): Boolean {
    val uri: Uri
    try {
      uri = Uri.parse(url)
    } catch (ignore: Throwable) {
      // Invalid url
      return false
    }
    // Only the path decides here; the host only becomes the network address passed on to sign-in.
    return handleAsoUri(uri, activity, signInContext)
  }
  
  /**
   * Handles an intent [uri]: an `http` link on the invite host whose path names a contact,
   * or a custom-scheme link with `accept`, `add_channel`, `sid` or `aso` query parameters.
   */
  public fun handleIntentUri(uri: Uri, context: Activity) {
    val schema = uri.scheme ?: return
    if (schema.isEmpty()) {
      return
    }
    val host = uri.host ?: return
    if (host.isEmpty()) {
      return
    }
    // Read before the scheme checks, so an add_channel parameter is acted on at the end for either
    // scheme, even alongside an invitation.
    var key: String? = uri.getQueryParameter("add_channel")
    var invite: String? = null
    var channels: Array<String>? = null
    if (schema.equals("http", ignoreCase = true) &&
        host.equals("i.app-site.example", ignoreCase = true)) {
      // The path is read as a contact invitation only when no add_channel is given.
      if (key == null || key.isEmpty()) {
        val path = uri.path
        if (path != null) {
          var start = 0
          var end = path.length - 1
          var startFound = false
          // Trims characters up to code 32 (space and control characters) from both ends. start
          // advances past leading ones, then end moves back past trailing ones. If every character
          // qualifies, start passes end and link is empty.
          while (start <= end) {
            val idx = if (startFound) (end) else (start)
            val match = path[idx] <= 32.toChar()
            if (startFound) {
              if (match) {
                end--
              } else {
                break
              }
            } else {
              if (!match) {
                startFound = true
              } else {
                start++
              }
            }
          }
          val link = path.subSequence(start, end + 1).toString()
          if (link.isNotEmpty()) {
            val regex = Regex("/")
            val parts = regex.split(link, 0).dropLastWhile { it.isEmpty() }
            val partsArray = parts.toTypedArray()
            // A leading slash leaves an empty first part
            val index = if (link[0] == '/') 1 else 0
            // For the path /abc/def the parts are empty, abc and def, so the invitation is abc. A
            // path of only slashes leaves no parts and no invitation.
            if (partsArray.size > index && !Strings.isEmpty(partsArray[index])) {
              invite = partsArray[index]
            }
          }
        }
      }
    } else if (schema.equals("seldezo", ignoreCase = true)) {
      // For the custom scheme the host carries the value: the inviting contact with accept, the
      // channel with add_channel, or the network with aso. accept takes precedence over
      // add_channel, and add_channel over aso.
      val accept = uri.getQueryParameter("accept")
      val addChannel = uri.getQueryParameter("add_channel")
      val aso = uri.getQueryParameter("aso")
      if (accept != null) {
        invite = host
        val channelList = uri.getQueryParameter("channels")
        if (channelList != null) {
          val regex = Regex(",")
          // Trailing empty entries are dropped, so a,b, gives a and b; the list becomes the second
          // argument of openContactInvitation.
          channels = regex.split(channelList, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        }
      } else if (addChannel != null) {
        val sid = uri.getQueryParameter("sid")
        // The sid lookup runs alongside the channel connection and does not delay it;
        // ChannelSidCallback ends it without reading the body.
        if (sid != null && sid.isNotEmpty()) {
          val request = HttpClient()
          val callback = ChannelSidCallback(request)
          request.setListener(callback)
          val url = if (!Strings.isEmpty(sid)) {
            "http://app-site.example/user/reverse?sid=${Uri.encode(sid)}"
          } else {
            "http://app-site.example/user/reverse?sid="
          }
          val timerTag = "channel sid callback" // NON-NLS
          val logger = PowerManagerImpl.getInstance()
          logger.setTag(timerTag)
          request.getAsync(url, null, false, true, null)
        }
        // The host names the channel to connect to
        key = host
      } else {
        if (aso != null) {
          // An aso link starts sign-in directly and sets neither invite nor key, so nothing below
          // runs for it.
          openAsoSignIn(aso, host, context, SignInContext(SignInMethod.LINK))
        }
      }
    }
    
    // One link can lead to both an invitation and a channel connection, e.g. an accept link that
    // also carries an add_channel parameter.
    if (!Strings.isEmpty(invite)) {
      Logger.logInfo("Processing contact invitation: $invite")
      var contacts: Array<String>? = null
      if (channels != null) {
        contacts = channels
      }
      SeldezoBaseApplication.openContactInvitation(invite, contacts)
    }
    if (!Strings.isEmpty(key)) {
      Logger.logInfo("Processing channel connection: $key")
      SeldezoBaseApplication.openChannelConnection(key)
    }
  }
  
  private fun openAsoSignIn(key: String, networkUrl: String?, activity: Activity,
      signInContext: SignInContext?) {
    // A bare host name is expanded into a subdomain of the work-network domain; other values pass
    // on unchanged.
    val networkUrlChecked = if (ServerConfig.isBareHost(networkUrl)) {
      "$networkUrl.work-network.example"
    } else {
      networkUrl
    }
    val intent: Intent = SeldezoBaseApplication.createLaunchIntent()
    // Kotlin's infix and and or share one precedence and apply left to right. REORDER_TO_FRONT is
    // therefore cleared first and CLEAR_TOP then added.
    intent.flags = intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT.inv() or Intent.FLAG_ACTIVITY_CLEAR_TOP
    intent.putExtra("com.seldezo.fromAso", true)
    intent.putExtra("com.seldezo.SignInInfo", signInContext)
    intent.putExtra("com.seldezo.networkUrl", networkUrlChecked)
    intent.putExtra("com.seldezo.key", key)
    activity.startActivity(intent)
  }
  
  private fun handleAsoUri(uri: Uri, activity: Activity, signInContext: SignInContext?): Boolean {
    val segments = uri.pathSegments
    // Needs at least three path segments, starting with app and aso. For /app/aso/xyz/extra the
    // key is xyz and the rest is ignored.
    if ((segments.size >= 3) && (segments[0] == "app") && (segments[1] == "aso")) {
      val key = segments[2]
      val host = uri.host
      openAsoSignIn(key, host, activity, signInContext)
      return true
    }
    return false
  }
}
