package com.seldezo.platform.plugins

import android.os.Bundle
import android.os.Parcelable

/**
 * Parcelable so it can travel as the "extra_activity_request" intent extra read in
 * PlugInActivity.onCreate. parameters are the values the screen starts with (the sign-in screen
 * hands the two-factor screen the address the code went to and the form's contents).
 */
@kotlinx.parcelize.Parcelize
data class ActivityRequest(
    val viewModel: Class<out PluginViewModel>,
    var layout: Int = 0,
    val flags: Int = 0,
    var backAction: BackAction = BackAction.goBack,
    val parameters: Bundle? = null): Parcelable
