package com.seldezo.platform

import app.collections.PreferenceStore
import com.seldezo.core.KeyValueStore

/**
 * Where the app config (and the settings loaded from it) is kept: the app's preferences
 * ([AppStorage]), read and written by key.
 */
class ConfigStore private constructor(private val storage: PreferenceStore) : PreferenceStore by storage, KeyValueStore {

    override fun read(key: String): String? {
        val value = storage.getRawString(key)
        return if (value.isNullOrEmpty()) null else value
    }

    override fun write(key: String, data: String?) {
        if (data == null) {
            storage.remove(key)
        } else {
            storage.putString(key, data)
        }
    }

    companion object {
        private val shared: ConfigStore by lazy { ConfigStore(AppStorage.getInstance()) }

        @JvmStatic
        fun getInstance(): ConfigStore = shared
    }
}
