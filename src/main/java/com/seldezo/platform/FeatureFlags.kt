package com.seldezo.platform

/**
 * Which features are on: the remote-config flags of [RemoteConfigManager], and the picture
 * features, which need the picture folders on the device.
 */
class FeatureFlags private constructor(private val remote: RemoteConfigManager) {

    /** Inviting friends, unless remote config disables it. */
    fun isInviteEnabled(): Boolean = !remote.isInviteFriendsDisabled()

    /** The favorites section hides itself while empty unless remote config enables favorites. */
    fun isFavoritesAutoHidden(): Boolean = !remote.isFavoritesEnabled()

    /** Contact pictures need the picture cache folder. */
    fun isPictureFeatureEnabled(): Boolean = picturesPath != null

    /** Uploading an own profile picture needs the profiles folder. */
    fun isPictureUploadEnabled(): Boolean = profilesPath != null

    /** Fetches the remote flags; callback gets whether the fetch succeeded. */
    fun fetch(callback: (Boolean) -> Unit) {
        remote.fetchConfig(object : FlagListener {
            override fun onStateChanged(bFlag: Boolean) {
                callback(bFlag)
            }
        })
    }

    companion object {
        private val flags = FeatureFlags(RemoteConfigManager.instance)

        @JvmStatic
        fun getInstance(): FeatureFlags = flags

        @JvmStatic
        fun instance(): FeatureFlags = flags

        /** True when the signed-in session has no restrictions (a device policy may set them). */
        @JvmStatic
        fun isUnrestricted(): Boolean = AppServices.client?.isRestricted() == false
    }
}
