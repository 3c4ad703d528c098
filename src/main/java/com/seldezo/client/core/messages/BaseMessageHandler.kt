/*
 * Passes each message to the environment first and hands only the messages it does not claim to
 * the subclass handler; with no environment, nothing matches.
 */
package com.seldezo.client.core.messages

@ExperimentalUnsignedTypes
abstract class BaseMessageHandler(private val environment: MessageEnvironment?) : MessageFilter {
    override fun matches(message: MessageBase): Boolean {
        if (environment == null) {
            return false
        }
        // If the environment handles the message itself, this reports no match, so the subclass
        // never sees it.
        return if (environment.handleMessage(message)) {
            false
        } else {
            handleMessage(message, environment)
        }
    }

    protected abstract fun handleMessage(message: MessageBase, environment: MessageEnvironment) : Boolean
}
