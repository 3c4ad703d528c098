/*
 * Chooses PlugInActivity's Back handling: exit calls finishAffinity, goBack the default.
 */
package com.seldezo.platform.plugins

enum class BackAction {
    exit, goBack
}
