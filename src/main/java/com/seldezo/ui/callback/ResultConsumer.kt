/*
 * Single-method callback that receives one result, which may be null.
 */
package com.seldezo.ui.callback

interface ResultConsumer {
    
    fun accept(result: Any?)
}
