/*
 * Declares an empty class that carries a companion object named AccountCompanion.
 */
package com.seldezo.client.accounts

class AccountCompanionHolder {
    companion object AccountCompanion
}
