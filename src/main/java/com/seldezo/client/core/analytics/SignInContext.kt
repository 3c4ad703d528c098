/*
 * Holds an optional sign-in method, source and role as a serializable value compared field by
 * field.
 */
package com.seldezo.client.core.analytics

import java.io.Serializable

/**
 * Arguments that are not passed default to null, and JvmOverloads exposes these defaults to Java.
 */
class SignInContext @JvmOverloads constructor(
    val method: SignInMethod? = null,
    val source: SignInSource? = null,
    val role: AccountRole? = null
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        return other is SignInContext
                && method == other.method
                && source == other.source
                && role == other.role
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, so an all-null context hashes to 0.
        return (31 * (31 * (method?.hashCode() ?: 0) + (source?.hashCode() ?: 0)) + (role?.hashCode() ?: 0))
    }

    override fun toString(): String {
        return "SignInContext(method=$method, source=$source, role=$role)"
    }
}
