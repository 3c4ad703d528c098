package com.seldezo.client.core.messages

import app.contacts.ChannelUser
import app.contacts.ContactItem
import org.json.JSONObject

/**
 * Makes the message of one kind (text, image, location, voice) from its JSON command.
 */
interface MessageFactory {
    /** The message for json from contact (author within a channel); null when json is not valid for this kind. */
    fun createResult(json: JSONObject, contact: ContactItem, author: ChannelUser?, flag: Boolean): MessageBase?
}
