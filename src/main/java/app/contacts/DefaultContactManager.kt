package app.contacts

import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.events.Event
import com.seldezo.client.core.events.EventListener
import com.seldezo.platform.ServiceLocator

/**
 * Finds and tracks the default contact.
 */
class DefaultContactManager(
    /** Setting that contains name or key of the default contact to find. */
    private val settingProvider: () -> ConfigValue?,

    /** List of network contacts where to find for the default item. */
    private val contactsProvider: () -> ContactList?,

    /** Event bus to publish updated default contact. */
    private val eventBusProvider: () -> EventListener?,

    /** Starts the timer; called while a default contact is set. */
    private val startTimer: () -> Unit,

    /** Stops the timer. */
    private val stopTimer: () -> Unit,

) : DefaultContactController {

    /** Indicates whether the default contact has been found by the setting value. */
    override var isFound: Boolean = false
        private set

    companion object {

        /** Resolves the default contact again after the setting changes. */
        fun reloadDefault(manager: DefaultContactManager) {

            // Does nothing while the setting or contact list provider returns null.
            manager.resolveDefault()
        }
    }

    override var defaultContact: ContactItem? = null
        private set

    private fun resolveDefault() {
        // Captured before lookup so listeners are notified only when the resolved key differs.
        val currentKey: String? = defaultContact?.getKey()

        val setting = settingProvider() ?: return
        val contacts = contactsProvider() ?: return

        // Look up by the setting value.
        var found: ContactItem? = null

        if (setting.hasValue()) {
            found = contacts.findUserOrChannel(setting.value as String)
        }
        // Reflects the setting lookup only; a match from the local value still leaves this false.
        isFound = found != null

        // Fall back to the local value.
        if (found == null) {
            // Tried whenever the setting has no value or its lookup finds nothing.
            found = contacts.findEntry(setting.localValue as String)
        }

        defaultContact = found
        if (found?.getKey() != currentKey) {
            updateDefaultContact()
        }
    }

    override fun updateDefaultContact() {
        // Stopped first so the timer ends up running only while a contact is set.
        stopTimer()

        ServiceLocator.getFileStore().log("(FAVORITES) updateDefaultContact")

        // An early return here leaves the timer stopped and entries unchanged.
        val contacts = contactsProvider() ?: return
        val eventBus = eventBusProvider() ?: return

        val defCon = defaultContact
        if (defCon != null) {
            contacts.forEachEntry(ContactAssigner(defCon))
        } else {
            contacts.forEachEntry(ClearContactAssigner)
        }

        eventBus.onEvent(Event(130))

        // Keep the timer running while a default contact is set.
        if (defaultContact != null) {
            startTimer()
        }
    }

    override fun start() {
        // Registered before the first resolve so later setting changes trigger a reload.
        settingProvider()?.let { it.addObserver(DefaultContactListener(it, this)) }
        resolveDefault()
    }

    override fun onEvent(event: Event) {
        when (event.type) {
            6,
            7,
            15,
            52 -> {
                resolveDefault()
            }
        }
    }

}
