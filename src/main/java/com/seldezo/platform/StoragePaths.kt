package com.seldezo.platform

import com.seldezo.client.core.Singletons

/**
 * Uses the provider's shared storage path, not its app-specific path or resolved URL.
 */
val historyFile: String?
    get() {
        var store = Singletons.getStorageProvider()
        if (store != null) {
            return store.getSharedStoragePath("history")
        }
        return null
    }

val picturesPath: String?
    get() = resolvePath("pictures", true)

val profilesPath: String?
    get() = resolvePath("profiles", true)

val thumbnailsPath: String?
    get() = resolvePath("thumbnails", true)

val historyPath: String?
    get() = resolvePath("history", false)

/**
 * With resolve set the name goes through resolveUrl, otherwise getAppSpecificPath; null when no storage
 * provider exists.
 */
private fun resolvePath(name: String, resolve: Boolean): String? {
    var resolvedPath: String? = null

    var store = Singletons.getStorageProvider()
    if (store != null) {
        resolvedPath = if (resolve) {
            store.resolveUrl(name)
        } else {
            store.getAppSpecificPath(name)
        }
    }

    return resolvedPath
}
