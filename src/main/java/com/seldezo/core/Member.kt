package com.seldezo.core

/**
 * A member of a channel or group and the role it has there (30 is the administrator, the one a
 * group's primary member is taken from).
 */
class Member(val name: String?, private val role: Int) {

    fun getRole(): Int = role

    companion object {
        private val byRole: Comparator<Member> =
            compareBy<Member> { it.role }.thenBy(String.CASE_INSENSITIVE_ORDER) { it.name.orEmpty() }

        /** Orders members by role, then by name. */
        @JvmStatic
        fun comparator(): Comparator<Member> = byRole
    }
}
