/*
 * Enumerates two values, NORMAL and ADD_NEW, for the contact add mode.
 */
package com.seldezo.platform.input

enum class ContactAddMode {
    NORMAL,
    ADD_NEW
}
