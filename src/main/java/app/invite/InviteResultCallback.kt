/*
 * Takes the result of a Google Play invite query, pulls the deep link from its invitation intent
 * and passes it to the shared DeepLinkHandler. A result without a deep link ends with no action.
 */
package app.invite

import android.app.Activity
import android.net.Uri
import com.google.android.gms.appinvite.AppInviteInvitationResult
import com.google.android.gms.appinvite.AppInviteReferral
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultCallback

internal class InviteResultCallback : ResultCallback<Result> {
  
  constructor(activity: Activity) : super() {
    this.activity = activity
    
  }
  
  override fun onResult(res: Result) {
    val result = res as AppInviteInvitationResult
    val intent = result.invitationIntent
    val deepLink = AppInviteReferral.getDeepLink(intent) ?: return
    val uri = Uri.parse(deepLink) ?: return
    InviteChecker.handler.handleUri(uri, activity)
  }
  
  private val activity: Activity
}
