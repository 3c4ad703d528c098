package com.seldezo.platform

/** Which flavour of the app this build is. */
object BuildFlavor {
    /** A build for one customer (see AppMode.isCustomBuild). */
    @JvmStatic
    fun isCustom(): Boolean = AppMode.isCustomBuild()
}
