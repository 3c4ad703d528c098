/*
 * The kinds of failure a customization fetch reports to its callback.
 */
package com.seldezo.client.core

enum class FetchError {
    UNKNOWN, PARAMETERS, LOCKED, NETWORK
}
