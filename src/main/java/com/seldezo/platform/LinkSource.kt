package com.seldezo.platform

/**
 * Identifies linked account source type.
 */
enum class LinkSource {
    /**
     * Where a link flow starts; passed to SignInHost.createSignInIntent.
     */
    FROM_ADD_ACCOUNT,

    FROM_OPTIONS,

    FROM_SELDEZO_WORK_SIGNIN,

    FROM_CONSUMER_SIGNIN
}
