package com.seldezo.core.auth

import java.io.Serializable

/**
 * What a sign-in was started by, kept with the sign-in (and across screen restarts, as a
 * Serializable in the saved state) so its outcome can be reported with it.
 */
class AuthRequest @JvmOverloads constructor(
    val method: AuthMethod,
    val origin: AuthOrigin?,
    val detail: String? = null,
    val type: Int = 0,
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }
}
