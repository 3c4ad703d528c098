package com.seldezo.ui.endshift

/**
 * A callback that ignores its result.
 */
internal val NoOpBooleanCallback = fun(value: Boolean) {

}
