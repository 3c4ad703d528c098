/*
 * Error kinds a SoundInfo may carry; null means no error.
 */
package com.seldezo.ui.settings.notifications

enum class ErrorType {
    TOO_LARGE,
    INVALID,
}
