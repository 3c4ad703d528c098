package com.seldezo.ui

/**
 * What the notification LEDs show (StateNotifier works it out): not connected, connected, a voice
 * message going out or coming in, unread messages waiting.
 */
enum class NotificationState {
    IDLE,
    CONNECTED,
    TALKING,
    MESSAGE
}
