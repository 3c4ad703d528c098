package com.seldezo.platform

/** Facts about the networks a build can connect to. */
object SeldezoPortable {
    /** A network with a realm of its own is a work network; no realm or the empty one is not. */
    @JvmStatic
    fun isWorkRealm(realm: String?): Boolean = !realm.isNullOrEmpty()
}
