/*
 * Where a history details link leads: the permission prompt, system settings or app settings.
 */
package com.seldezo.ui.history

enum class PermissionAction { PERMISSIONS, SYSTEM_SETTING, APP_SETTING}
