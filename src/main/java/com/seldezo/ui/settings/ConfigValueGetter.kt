/*
 * Default converter for bindConfig, which reads the setting's value unchanged.
 */
package com.seldezo.ui.settings

import com.seldezo.client.core.Setting

internal val ConfigValueGetter = { configEntry: Setting ->
    configEntry.value
}
