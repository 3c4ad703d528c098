/*
 * Each call builds and returns a new MdmConfigManager.
 */
package com.seldezo.platform

internal object DefaultFactory : Function0<Any?> {
    override fun invoke(): Any {
        return MdmConfigManager()
    }
}
