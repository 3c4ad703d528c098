/*
 * Opens the sign-in flow from outside any activity, using the application context held by
 * ServiceLocator.
 */
package app.ui.mode

import android.content.Intent
import com.seldezo.platform.AppVersion
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.App
import com.seldezo.ui.SigninActivity

class UiModeStoreImpl() : UiModeStore {

    override var mode: EnvironmentCallback = EnvironmentCallback.Full

    override fun openSignin(isMesh: Boolean) {
        // Without a network client, nothing opens and nothing is logged.
        val client = ServiceLocator.network ?: return
        // Before the app is ready, sign-in always opens. Afterwards, App opens instead when the
        // default customization is unavailable. Only the sign-in intent carries the mesh extra.
        val intent = if (AppVersion.isAppReady) {
            // When the app is ready, the default customization decides which activity opens.
            if (client.defaultCustomization.isAvailable) {
                Intent(ServiceLocator.appContext, SigninActivity::class.java)
                    .putExtra("mesh", isMesh)
            }
            else {
                Intent(ServiceLocator.appContext, App::class.java)
            }
        }
        else {
            Intent(ServiceLocator.appContext, SigninActivity::class.java)
                .putExtra("mesh", isMesh)
        }

        // NEW_TASK is required when starting from a non-activity context; SINGLE_TOP and
        // REORDER_TO_FRONT bring an existing instance forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        try {
            // Launch failures are logged and swallowed, so callers get no signal.
            ServiceLocator.appContext.startActivity(intent)
        } catch (ex: Throwable) {
            ServiceLocator.fileStore.logError("(UIMANAGER) Failed to start an activity", ex)
        }
    }
}
