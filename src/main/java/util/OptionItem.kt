package util

/**
 * One choice of a list setting: the value that is stored, and the key of its label in the
 * language file.
 */
data class OptionItem(val value: String, val labelKey: String)
