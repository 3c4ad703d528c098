package com.seldezo.platform.plugins

import android.os.Parcelable
import com.seldezo.platform.plugins.PluginViewModel as PlugInViewModel

/**
 * Parcelable so it can travel as the "extra_activity_request" intent extra read in
 * PlugInActivity.onCreate.
 */
@kotlinx.parcelize.Parcelize
data class ActivityRequest(
    val viewModel: Class<out PlugInViewModel>,
    var layout: Int = 0,
    val flags: Int = 0,
    var backAction: BackAction = BackAction.goBack): Parcelable
