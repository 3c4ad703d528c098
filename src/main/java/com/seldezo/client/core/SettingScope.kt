/*
 * Chooses where a setting is read from: any source, local only, or server only.
 */
package com.seldezo.client.core

enum class SettingScope {
	ANY,
	LOCAL,
	SERVER
}
