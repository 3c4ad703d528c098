package com.seldezo.core

import android.os.Build

/** What the core needs to know about the system it runs on. */
class CoreEnvironment {
    val sdkVersion: Int = Build.VERSION.SDK_INT
}
