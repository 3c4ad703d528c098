package com.seldezo.client.core

/**
 * Logging sink with an adjustable level.
 */
interface Log2 {
    fun getEntry(time: Long): LogSnapshot

    fun setLevel(level: Int)

    fun info(text: String)

    fun error(text: String, error: Throwable?)

    fun debug(text: String)

    fun warn(text: String)

    fun getLevel(): Int
}
