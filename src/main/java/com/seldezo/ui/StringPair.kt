package com.seldezo.ui

/**
 * Two texts that belong together, such as a title and its subtitle.
 */
data class StringPair(val first: String, val second: String?)
