package com.seldezo.client.core

/**
 * Told when a setting it observes changes: the same thing as ConfigObserver.
 */
typealias SettingObserver = ConfigObserver
