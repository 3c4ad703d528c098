/*
 * States of a dispatch call; UNKNOWN covers unrecognised server text.
 */
package com.seldezo.client.core.dispatch

enum class CallStatus {
    PENDING,
    ACTIVE,
    ENDED,
    DISCONNECTED,
    BROADCAST,
    UNKNOWN
}
