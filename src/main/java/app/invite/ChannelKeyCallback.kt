/*
 * Receives the response of a channel lookup by name and reports the channel key to a callback, or
 * null when the lookup fails. The listener detaches itself from the shared client before the
 * callback runs. A follow-up request that the callback starts on that same client can therefore
 * install its own listener without it being cleared afterwards.
 */
package app.invite

import app.collections.StringUtils
import app.transport.MessageStore
import app.transport.MessageStoreListener
import org.json.JSONArray

public class ChannelKeyCallback : MessageStoreListener {

  internal constructor(client: MessageStore, callback: (String?) -> Unit) : super() {
    this.client = client
    this.callback = callback
  }

  override fun onChunks(storage: MessageStore, data: Array<ByteArray?>) {
    this.client.setListener(null as MessageStoreListener?)

    try {
      val array = JSONArray(StringUtils.decodeChunks(data))
      val firstObject = array.optJSONObject(0)
      if (firstObject != null) {
        val key = firstObject.optString("key")

        // An empty or missing key falls through to the null result below, as does a body that does
        // not parse.
        if (key.isNotEmpty()) {
          this.callback(key)
          return
        }
      }
    } catch (ign: Throwable) {
    }
    this@ChannelKeyCallback.client.setListener(null as MessageStoreListener?)
    callback(null as String?)
  }

  override fun onStatus(requestExecution: MessageStore, httpStatusCode: Int, errorMsg: String?) {
    this.client.setListener(null as MessageStoreListener?)
    callback(null as String?)
  }

  private val client: MessageStore
  private val callback: (String?) -> Unit
}
