package com.seldezo.core

/**
 * Names of the restrictions that plugins publish (PluginHost.getRestrictions / lockedOut()),
 * tested with contains() on the published set.
 */
object CoreConstants {
    /** The user is locked out: the app hides itself and signs out until it is lifted. */
    @JvmField
    val lockedOut: String = "lockedOut"

    /** Sign-in is handled by the zero-touch (managed) sign-in plugin. */
    @JvmField
    val zwSignIn: String = "zwSignIn"
}
