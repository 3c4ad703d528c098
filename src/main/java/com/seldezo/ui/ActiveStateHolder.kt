/*
 * Holds one shared ImagePickCallback, reachable from Java as a static property.
 */
package com.seldezo.ui

class ActiveStateHolder {
    companion object {
        @JvmStatic
        var current: ImagePickCallback? = null
    }
}
