/*
 * Returns its input unchanged, which makes it observeConfig's default converter.
 */
package com.seldezo.ui.settings

internal val IdentityFunction = { value: Any? -> value }
