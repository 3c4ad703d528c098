/*
 * Account roles, each paired with its lowercase string value.
 */
package com.seldezo.client.core.analytics

enum class AccountRole(val value: String) {
    OWNER("owner"),
    TEAM("team"),
}
