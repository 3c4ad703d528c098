/*
 * Ends a reverse lookup by sid on either a response or an error status. Either way it detaches
 * itself from its client and logs under the tag set before the request; the response body is not
 * read.
 */
package app.invite

import app.transport.MessageStore
import app.transport.MessageStoreListener
import com.seldezo.platform.HttpClient
import com.seldezo.platform.PowerManagerImpl

public class ChannelSidCallback : MessageStoreListener {

  internal constructor(client: HttpClient) : super() {
    this.client = client
  }

  override fun onChunks(storage: MessageStore, data: Array<ByteArray?>) {
    this@ChannelSidCallback.client.setListener(null as? MessageStoreListener)
    PowerManagerImpl.getInstance().log("channel sid callback")
  }

  override fun onStatus(requestExecution: MessageStore?, httpStatusCode: Int, exception: String?) {
    this@ChannelSidCallback.client.setListener(null as? MessageStoreListener)
    PowerManagerImpl.getInstance().log("channel sid callback")
  }

  private val client: HttpClient
}
