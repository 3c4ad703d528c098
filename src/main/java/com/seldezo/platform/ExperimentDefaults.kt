/*
 * Supplies the default values for experiment and feature flags, building a new map on each call.
 * Each key is a flag name; most values are Booleans, and the channels list is a string holding an
 * empty bracket pair.
 */
package com.seldezo.platform

internal object ExperimentDefaults : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> = mapOf(
        Pair(
            "show_address_book_experiment", false
        ),
        Pair(
            "show_channels_experiment", false
        ),
        Pair(
            "channels_experiment_show_conversation", false
        ),
        Pair(
            "channels_experiment_channels_list", "[]"
        ),
        Pair(
            "enable_newsbot", false
        ),
        Pair(
            "enable_favorites", true
        ),
        Pair(
            "delay_newsbot_until_activity", true
        ),
        Pair(
            "disable_invite_friends", false
        ),
        Pair(
            "enable_transformers", false
        ),
        Pair(
            "enable_what_is_seldezo_work", true
        )
    )
}
