/*
 * Stores any Number into the Int LiveData via toInt, so 2.9 becomes 2.
 */
package com.seldezo.ui.settings

import androidx.lifecycle.MutableLiveData

internal class LiveDataSetter(
    private val data: MutableLiveData<Int>) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        data.value = (value as Number).toInt()
    }
}
