/*
 * Adapts a resolved value into the next step of building a channel invite link. Its inputs are
 * held in untyped fields whose meaning depends on the mode.
 */
package app.invite

import app.picture.cache.ChannelInfo

/**
 * Mode 0 turns a resolved channel key into a channel link for [target];
 * mode 1 shortens an invite link through the [InviteLinkBuilder] in [target].
 */
public class InviteLambda : Function1<String?, Unit> {
  
  public constructor(mode: Int, target: Any?, first: Any?, second: Any?) : super() {
    this.mode = mode
    this.target = target
    this.first = first
    this.second = second
  }
  
  override fun invoke(value: String?) {
    when (mode) {
      0 -> {
        // A resolved key gives the short channel link. With no key, the link falls back to the
        // channel path when second is a ChannelInfo; otherwise null is passed on.
        if (value != null) {
          @Suppress("UNCHECKED_CAST")
          (target as (String?) -> Unit)("http://short-links.example/k/$value")
        } else {
          val channel = second as? ChannelInfo
          if (channel == null) {
            @Suppress("UNCHECKED_CAST")
            (target as (String?) -> Unit)(null)
          } else {
            @Suppress("UNCHECKED_CAST")
            (target as (String?) -> Unit)("http://app-site.example/${channel.getPath()}")
          }
        }
      }
      1 -> {
        val builder = target as InviteLinkBuilder
        // Here value is the resolved channel link, used as the fallback, while second holds the
        // long invitation URL.
        builder.shortenLink(builder.apiKey, first as LinkCallback, second as String?, value)
      }
      else -> throw NullPointerException()
    }
  }
  
  private val mode: Int
  
  private val target: Any?
  
  private val first: Any?
  
  private val second: Any?
}
