/*
 * Lists the four actions that can be applied to a message.
 */
package com.seldezo.client.core.messages

enum class MessageAction {
    COPY,
    DELETE,
    MEDIA_CONTROL,
    SHARE;
}
