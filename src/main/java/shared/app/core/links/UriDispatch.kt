package shared.app.core.links

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.invite.InviteChecker
import com.seldezo.platform.AppServices

/**
 * Opens a link the app was handed (the proxy screen's VIEW intents): the app's own links
 * (invitations, channel links, sign-in links) are handled in the app; any other link goes to the
 * app the system picks for it.
 */
class UriDispatch {
    companion object {
        /** Handles [uri] in the app; false when it is not one of the app's links. */
        fun tryOpen(uri: Uri, activity: Activity): Boolean {
            if (InviteChecker.handler.handleUri(uri, activity)) {
                return true
            }
            // The app's own scheme and the invitation host's contact links go to the intent-link handler
            if (!"seldezo".equals(uri.scheme, true) && !"i.app-site.example".equals(uri.host, true)) {
                return false
            }
            InviteChecker.handler.handleIntentUri(uri, activity)
            return true
        }

        fun openDefault(uri: Uri, activity: Activity) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AppServices.getLogger().warn("No app opens $uri")
            }
        }
    }
}
