package com.seldezo.ui

import app.picture.cache.ProfileCacheService
import com.seldezo.platform.AppServices

/**
 * Where the contact icon plugin gets the profile pictures of the icons from: the client's cache of
 * small pictures (null before the client is made).
 */
class ProfilePictureLoader {
    fun getIconCache(): ProfileCacheService? = AppServices.getClient()?.smallImageCache
}
