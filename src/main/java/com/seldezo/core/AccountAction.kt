package com.seldezo.core

/** What the initial setup does with the account it signs in: add it to the account list. */
enum class AccountAction {
    ADD_ACCOUNT,
}
