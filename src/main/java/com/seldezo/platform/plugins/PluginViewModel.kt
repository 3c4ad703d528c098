/*
 * Holds five MutableLiveData streams, each with a read-only LiveData view, for status, menu,
 * activity, stop and error updates; isEnabled is false unless a subclass overrides it.
 */
package com.seldezo.platform.plugins

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class PluginViewModel : ViewModel() {
    val statusData = MutableLiveData<Any>()
    val menuData = MutableLiveData<Any>()
    val activityData = MutableLiveData<Any>()
    val stopData = MutableLiveData<Any>()
    val errorData = MutableLiveData<Any>()
    val status: LiveData<Any> = statusData
    val menu: LiveData<Any> = menuData
    val activity: LiveData<Any> = activityData
    val stopped: LiveData<Any> = stopData
    val error: LiveData<Any> = errorData

    open val isEnabled
        get() = false
}
