package com.seldezo.platform

import android.content.Context

/** The Android environment handed to CoreServices: the application context. */
class PlatformEnvironment(val context: Context)
