/*
 * States that StateRunnable turns into matching Alerter callbacks.
 */
package com.seldezo.ui.banner

enum class BannerState {
    RECEIVED,
    ENDED,
    ACCEPTED,
    ERROR
}
