/*
 * Shortens a resolved channel link as the long link, with no fallback link.
 */
package app.invite

internal class ContactLinkLambda(private val builder: InviteLinkBuilder, private val callback: LinkCallback) :
    Function1<String?, Unit> {
  
  override fun invoke(value: String?) {
    builder.shortenLink(builder.apiKey, callback, value, null)
  }
}
