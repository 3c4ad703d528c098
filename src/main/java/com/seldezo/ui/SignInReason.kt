package com.seldezo.ui

/**
 * Why a sign-in runs: the app starting, a new account just made, or signing in again after the
 * account was signed out. The text is the name reported for it.
 */
sealed class SignInReason(private val label: String) {
    object Startup : SignInReason("startup")

    object Signup : SignInReason("signup")

    class SignOut(val account: Any?) : SignInReason("sign_out")

    override fun toString(): String = label

    companion object {
        @JvmField
        val SIGNUP: SignInReason = Signup
    }
}
