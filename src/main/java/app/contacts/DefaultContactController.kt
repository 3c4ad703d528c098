package app.contacts

import com.seldezo.ui.UiEventListener

interface DefaultContactController : UiEventListener {

    /** Indicates whether the default contact has been found by the setting value. */
    val isFound: Boolean

    /**
     * Applies defaultContact; the manager calls it again whenever the resolved key changes.
     */
    fun updateDefaultContact()

    fun start()

    /** Currently chosen default contact. */
    val defaultContact: ContactItem?


}
