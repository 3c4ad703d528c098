/*
 * Forwards AccountUpdateListener calls to one AccountSettings. Active state goes to setMdmAccount,
 * image data to setPicture and the token to updatePassword, and each of these notifies its
 * listener when it changes something.
 */
package com.seldezo.client.accounts

class AccountSettingsWriter(private val account: AccountSettings) : AccountUpdateListener {
        override fun setActive(z: Boolean) {
            account.setMdmAccount(z)
        }

        override fun setImageData(bs: Array<ByteArray>?, j: Long) {
            account.setPicture(bs, j)
        }

        override fun setToken(password: String) {
            account.updatePassword(password)
        }
    }
