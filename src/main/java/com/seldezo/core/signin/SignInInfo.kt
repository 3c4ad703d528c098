package com.seldezo.core.signin

import java.io.Serializable

/** Where a sign-in came from, carried with the sign-in (also as an intent extra). */
class SignInInfo(val source: Any?) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
