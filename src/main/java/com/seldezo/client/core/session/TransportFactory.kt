package com.seldezo.client.core.session

import app.transport.TaskQueue

/**
 * Builds a task queue for either the streaming or the regular connection.
 */
fun interface TransportFactory {

    fun create(forStreaming: Boolean): TaskQueue
}
