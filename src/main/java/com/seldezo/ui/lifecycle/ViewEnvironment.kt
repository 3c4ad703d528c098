/*
 * Declares what ViewModelBase is given: a nullable config, preferences, and factories that make a
 * MutableLiveData per key, optionally with a starting value.
 */
package com.seldezo.ui.lifecycle

import androidx.lifecycle.MutableLiveData
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.MessageFormatter

interface ViewEnvironment {

	val config: MessageFormatter?

	val preferences: AppLog

	fun createLiveData(key: String): MutableLiveData<Any?>

	fun createLiveDataWithValue(key: String, value: Any?): MutableLiveData<Any?>
}
