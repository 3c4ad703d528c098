/*
 * Config observer that triggers DefaultContactManager.reloadDefault when the setting stops
 * matching the current default contact.
 */
package app.contacts

import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.ConfigValue

internal class DefaultContactListener(internal val valueSource: ConfigValue, internal val controller: DefaultContactManager) : ConfigObserver {
        override fun onChanged() {
                val currentName = valueSource.value as String?
                val resolvedName = controller.defaultContact?.name
                val currentKey = valueSource.value as String?
                val resolvedKey = controller.defaultContact?.getKey()
                // Reload only when the value equals neither the contact's name nor its key; a null
                // value with no contact matches and skips it.
                if (currentName != resolvedName && currentKey != resolvedKey) {
                    DefaultContactManager.reloadDefault(controller)
                }
            }
}
