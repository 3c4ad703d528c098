package com.seldezo.core.storage

/** Work that writes something to storage. */
interface SaveTask {
    fun save()
}
