package com.seldezo.ui.settings.history

/**
 * Whether the history can be kept: yes, no because storage access is not granted (the user can
 * still be asked, or not), or no for another reason.
 */
enum class HistoryAvailability {
    AVAILABLE,
    NO_STORAGE_PERMISSION,
    NO_STORAGE_PERMISSION_SILENT,
    UNKNOWN_ERROR
}
