package com.seldezo.client.core

/**
 * The app configuration object as the start-up code and the service locators name it: AppSettings.
 */
typealias ClientConfig = AppSettings
