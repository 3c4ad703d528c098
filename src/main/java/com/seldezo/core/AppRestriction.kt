package com.seldezo.core

/** Restrictions a plugin can put on the app, as found in PluginHost's restriction set. */
object AppRestriction {
    @JvmField
    val lockedOut: String = CoreConstants.lockedOut
}
