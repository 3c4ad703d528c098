/*
 * Holds an AddressBookSearcher through a settable static instance; helper throws if read before it
 * is assigned.
 */
package app.roster.sort

import com.seldezo.ui.AddressBookSearcher

class HelperHolder private constructor() {
    companion object {
        private var instance: HelperHolder? = null
        fun setInstance(value: HelperHolder?) {
            instance = value
        }
        fun getInstance(): HelperHolder? = instance
    }
    lateinit var helper: AddressBookSearcher
}
