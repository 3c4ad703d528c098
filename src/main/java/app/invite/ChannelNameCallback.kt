/*
 * Handles the response of a lookup from a channel hash to a channel name, and opens a connection
 * to the named channel. The body must be a JSON array whose first object has a non-empty channel
 * field. Anything else, including a parse error or a missing field, is silently ignored.
 */
package app.invite

import app.collections.StringUtils
import app.transport.MessageStore
import app.transport.MessageStoreListener
import com.seldezo.client.core.Logger
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.platform.Strings
import com.seldezo.ui.SeldezoBaseApplication
import org.json.JSONArray

public class ChannelNameCallback internal constructor() : MessageStoreListener {
  
  override fun onChunks(storage: MessageStore, data: Array<ByteArray?>) {
    try {
      val string = StringUtils.decodeChunks(data)
      val s = JSONArray(string)
      if (s.length() > 0) {
        val channelObj = s.getJSONObject(0)
        val channelName = channelObj.getString("channel")
        if (!Strings.isEmpty(channelName)) {
          Logger.logInfo("Processing channel connection: $channelName")
          SeldezoBaseApplication.openChannelConnection(channelName)
        }
      }
    } catch (ignore: Throwable) {
    }
    // Logged on both outcomes under the same tag that DeepLinkHandler sets before it sends the
    // request.
    PowerManagerImpl.getInstance().log("channel name from hash")
  }
  
  override fun onStatus(requestExecution: MessageStore?, httpStatusCode: Int, exception: String?) {
    PowerManagerImpl.getInstance().log("channel name from hash")
  }
}
