package com.seldezo.platform

/**
 * The platform services handed to CoreServices; they are the app-wide ones of AppServices.
 */
class DefaultPlatformServices {
    val services: AppServices
        get() = AppServices
}
