package com.seldezo.platform

/** The device's active network, as the feedback report reads it. */
typealias NetworkStateMonitor = NetworkStatus
