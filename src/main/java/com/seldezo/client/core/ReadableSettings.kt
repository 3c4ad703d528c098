package com.seldezo.client.core

/**
 * The settings storage a setting reads and writes through (AppSettings is the one in use).
 */
typealias ReadableSettings = ConfigStorage
