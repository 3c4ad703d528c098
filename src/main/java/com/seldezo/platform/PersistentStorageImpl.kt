package com.seldezo.platform

import app.collections.PreferenceStore

/** The app's persistent key-value storage: [AppStorage]. */
object PersistentStorageImpl {
    @JvmStatic
    fun getInstance(): PreferenceStore = AppStorage.getInstance()
}
