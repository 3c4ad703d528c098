/*
 * Declares one method that accepts a nullable Runnable to be posted.
 */
package com.seldezo.client.accounts

interface AccountTaskRunner {
    fun postTask(value: Runnable?)
}
