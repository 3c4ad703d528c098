/*
 * Wraps one of eleven lifecycle calls on the contacts object from ServiceLocator as a no-argument
 * function, chosen by kind 0 to 10. invoke does nothing when getContacts returns null, and it
 * throws NullPointerException for any other kind.
 */
package com.seldezo.ui.settings.notifications

import com.seldezo.platform.ServiceLocator

class ClientAction(
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> ServiceLocator.getContacts()?.onSleep()
            1 -> ServiceLocator.getContacts()?.onSettled()
            2 -> ServiceLocator.getContacts()?.onReset()
            3 -> ServiceLocator.getContacts()?.onLogin()
            4 -> ServiceLocator.getContacts()?.onResume()
            5 -> ServiceLocator.getContacts()?.onLogout()
            6 -> ServiceLocator.getContacts()?.onPause()
            7 -> ServiceLocator.getContacts()?.onFlush()
            8 -> ServiceLocator.getContacts()?.onQuit()
            9 -> ServiceLocator.getContacts()?.onWake()
            10 -> ServiceLocator.getContacts()?.onIdle()
            else -> throw NullPointerException()
        }
    }

    /**
     * Shared instances, one per kind, so callers reuse ACTION_n, which makes the call that kind n
     * selects in invoke.
     */
    companion object {
        val ACTION_0 = ClientAction(0)
        val ACTION_1 = ClientAction(1)
        val ACTION_2 = ClientAction(2)
        val ACTION_3 = ClientAction(3)
        val ACTION_4 = ClientAction(4)
        val ACTION_5 = ClientAction(5)
        val ACTION_6 = ClientAction(6)
        val ACTION_7 = ClientAction(7)
        val ACTION_8 = ClientAction(8)
        val ACTION_9 = ClientAction(9)
        val ACTION_10 = ClientAction(10)
    }
}
