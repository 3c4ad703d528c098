package com.seldezo.client.core

/**
 * One named setting as the settings screens name it: the same thing as ConfigValue.
 */
typealias Setting = ConfigValue
