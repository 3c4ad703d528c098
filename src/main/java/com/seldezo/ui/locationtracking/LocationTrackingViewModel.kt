package com.seldezo.ui.locationtracking

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.seldezo.platform.AppServices

/**
 * Texts of the screen that asks for access to the location in the background: title, message,
 * description and the button that asks for it.
 */
class LocationTrackingViewModel : ViewModel() {
    private val strings = AppServices.getStrings()

    val title: LiveData<String> = MutableLiveData(strings.formatName("location_tracking_title"))

    val message: LiveData<String> = MutableLiveData(strings.formatName("location_tracking_message"))

    val description: LiveData<String> = MutableLiveData(strings.formatName("location_tracking_description"))

    val button: LiveData<String> = MutableLiveData(strings.formatName("location_tracking_button"))

    /** Run when the layout's button is clicked; the screen sets it to ask for the next access. */
    var onButton: (() -> Unit)? = null

    fun onButtonClick() {
        onButton?.invoke()
    }
}
