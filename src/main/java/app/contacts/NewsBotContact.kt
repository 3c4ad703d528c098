/*
 * Singleton built-in contact for the news bot: read-only, not removable, with a fixed name and
 * NewsBotProfile as its profile.
 */
package app.contacts

import app.picture.cache.Contact
import com.seldezo.client.core.messages.MessageAction

object NewsBotContact : User("f##", "", 0) {
    /** The bot contact itself, under the name the news classes and the avatars use. */
    @JvmField
    val instance: NewsBotContact = this

    /**
     * Every contact action except DIRECT_NON_VOICE_MESSAGE, in enum order.
     */
    private val visibleActions = ContactAction.values().toMutableList().apply {
        remove(ContactAction.DIRECT_NON_VOICE_MESSAGE)
    }

    override fun getProfile(): Contact? = NewsBotProfile
    override fun isRemovable(): Boolean = false
    override fun isReadOnly(): Boolean = true
    override fun isBuiltIn(): Boolean = true
    override fun getFixedName(): String = "News Bot"
    override fun getContactActions(): List<ContactAction> = visibleActions
    override fun getMessageActions(): List<MessageAction> = listOf(MessageAction.DELETE, MessageAction.MEDIA_CONTROL, MessageAction.SHARE)
    /**
     * Cloning returns the singleton itself rather than a copy.
     */
    override fun clone(): ContactItem = this
}
