package app.invite

import android.app.Activity
import com.google.android.gms.appinvite.AppInvite
import com.google.android.gms.common.api.GoogleApiClient
import com.seldezo.client.core.ConfigSet

/**
 * Checks, only once, for an app invite deep link that may have launched the application.
 */
class InviteChecker {
  public companion object {
    
    /**
     * Handler for deep links from invites.
     */
    @JvmField
    public val handler = DeepLinkHandler()
    
    /**
     * Looks for a Google Play invite that might have launched [activity], unless [config]
     * records that this was already done.
     */
    @JvmStatic
    public fun checkInviteOnStart(activity: Activity, config: ConfigSet) {
      val configKey = "hasDeepLinkBeenChecked" // NON-NLS
      val hasChecked = config.contains(configKey)
      if (hasChecked) {
        return
      }
      config.setBoolean("hasDeepLinkBeenChecked", true)
      val googleApiClient = GoogleApiClient.Builder(activity).addApi(AppInvite.API).build()
      googleApiClient.connect()
      val pendingResult = AppInvite.AppInviteApi.getInvitation(googleApiClient,
          activity, false)
      val callback = InviteResultCallback(activity)
      pendingResult.setResultCallback { result ->
        try {
          callback.onResult(result)
        } finally {
          googleApiClient.disconnect()
        }
      }
    }
  }
}
