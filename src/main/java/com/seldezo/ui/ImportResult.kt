/*
 * Outcome passed to import callbacks; UiDispatchTask only passes SUCCESS.
 */
package com.seldezo.ui

enum class ImportResult {
    SUCCESS,
    FAILURE
}
