package shared.common.profile

import com.seldezo.platform.AppServices
import com.seldezo.platform.pictures.PictureSettings
import com.seldezo.platform.plugins.PlugIn
import com.seldezo.platform.plugins.PlugInEnvironment
import com.seldezo.ui.ProfilePictureLoader

/**
 * The contact icon plugin: contact icons with profile pictures, started with whether pictures are
 * shown (the remote picture feature flag), where the pictures come from, the icon size and whether
 * the user may upload a picture of their own. On start it reads the picture flag again, so a flag
 * fetched since the app started counts, and logs what the icons are set up with.
 */
class ContactIconPlugin(
    private val settings: PictureSettings,
    private val loader: ProfilePictureLoader,
    private val iconSize: Int,
    private val uploadEnabled: Boolean,
    private val picturesEnabled: Boolean,
) : PlugIn {
    override fun start(environment: PlugInEnvironment, callback: () -> Unit) {
        val enabled = settings.refresh()
        if (enabled != picturesEnabled) {
            AppServices.logger().info("(PICTURES) Contact pictures are now ${if (enabled) "on" else "off"}")
        }
        AppServices.logger().info("(PICTURES) Contact icons: pictures ${if (enabled) "on" else "off"}, " +
            "upload ${if (uploadEnabled) "on" else "off"}, size $iconSize px, cache ${if (loader.getIconCache() != null) "ready" else "not ready"}")
        callback()
    }

    override fun stop() {
    }
}
