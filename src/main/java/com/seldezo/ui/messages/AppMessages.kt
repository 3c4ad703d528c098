package com.seldezo.ui.messages

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app messages the user is shown, in the order they were added; the main screen asks for
 * those of one kind (the persistent bar, the screens started once the session is ready).
 */
class AppMessages {
    private val messages = CopyOnWriteArrayList<AppMessage>()

    fun add(message: AppMessage) {
        messages.addIfAbsent(message)
    }

    fun getByKind(kind: AppMessageKind): List<AppMessage> = messages.filter { it.kind == kind }
}
