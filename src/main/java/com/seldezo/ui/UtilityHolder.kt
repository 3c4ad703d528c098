package com.seldezo.ui

/**
 * Holds only an empty companion object.
 */
internal class UtilityHolder {
    companion object
}
