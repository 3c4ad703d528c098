/*
 * Lists the outcomes that input handlers return so that callers can chain them.
 */
package com.seldezo.platform.input

enum class HandleResult {
    HANDLED,
    IGNORED,
    NOT_HANDLED,
    ERROR
}
