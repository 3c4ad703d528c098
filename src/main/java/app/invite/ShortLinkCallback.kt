/*
 * Delivers the result of a link-shortening request to a weakly held LinkCallback. On an empty
 * reply, a parse error or an error status, it falls back to the unshortened long link. Either way
 * it logs the shortening tag once.
 */
package app.invite

import app.collections.StringUtils
import app.transport.MessageStore
import app.transport.MessageStoreListener
import org.json.JSONObject
import java.lang.ref.WeakReference

public class ShortLinkCallback internal constructor(
    private val contentProvider: InviteLinkBuilder,
    private val callback: WeakReference<LinkCallback>,
    private val longLink: String?) : MessageStoreListener {
  
  override fun onChunks(storage: MessageStore, data: Array<ByteArray?>) {
    try {
      val string = StringUtils.decodeChunks(data)
      // optString yields an empty string when shortLink is missing, which selects the fallback.
      val s = JSONObject(string).optString("shortLink")
      if (s.isNotEmpty()) {
        callback.get()?.onLink(s)
      } else {
        callback.get()?.onLink(longLink)
      }
    } catch (ignore: Throwable) {
      callback.get()?.onLink(longLink)
    }
    contentProvider.analytics.log("shorten dynamic link")
  }
  
  override fun onStatus(source: MessageStore, errorId: Int, exception: String?) {
    callback.get()?.onLink(longLink)
    contentProvider.analytics.log("shorten dynamic link")
  }
}
