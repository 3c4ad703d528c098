/*
 * Trigger kinds, each paired with its lowercase string value.
 */
package com.seldezo.client.core.analytics

enum class TriggerSource(val value: String) {
    BUTTON("button"),
    AUTOMATIC("automatic"),
    CHARGE("charge"),
    OTHER("other")
}
