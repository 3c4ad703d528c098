package com.seldezo.ui

/**
 * The address-book screen's state that outlives a recreation of the activity: the source
 * (an AddressBookSearcher) with its running import and filter.
 */
class AddressBookState(var source: AddressBookSearcher?) {

    /** The source that loads, filters and acts on the contacts. */
    fun controller(): AddressBookSearcher = source!!

    companion object {
        private var currentState: AddressBookState? = null

        /** The state of the open address-book screen, if any. */
        @JvmStatic
        fun current(): AddressBookState? = currentState

        @JvmStatic
        fun setCurrent(state: AddressBookState?) {
            currentState = state
        }
    }
}
