package com.seldezo.ui

import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppServices

class ServiceStartListener internal constructor(
    private val owner: BootHandler
) : ServiceBinder.Listener {

    /**
     * Makes the listener act only once; it stays false while the service is still binding, so a
     * later callback can finish the work.
     */
    private var started: Boolean = false

    public override fun onServiceReady(service: ServiceBinder) {
        if (this.started) {
            return
        }
        val appService = service.getService()
        // With a service, it initializes, resumes a pending widget sign-in, then releases the
        // login.
        if (appService != null) {
            this.started = true
            if (BootHandler.isBootReceived(this.owner)) {
                SeldezoBaseApplication.get().setPendingFlag()
                AppServices.getLogger().info("(BOOT) Autostart successfully started service")
            }
            service.initialize(BootHandler.getContext(this.owner), false)
            if (BootHandler.isWidgetStart(this.owner)) {
                val client: ClientSession = SeldezoBaseApplication.get().client
                if (client.isActive() && client.isSigningIn()) {
                    client.continueSignIn()
                }
            }
            BootHandler.releaseLogin(this.owner)
            BootHandler.runLogBootCompleted(this.owner)
        } else if (!service.isBinding()) {
            this.started = true
            BootHandler.releaseLogin(this.owner)
            if (BootHandler.isBootReceived(this.owner)) {
                AppServices.getLogger().error("(BOOT) Autostart failed to start service")
            }
            BootHandler.runLogBootCompleted(this.owner)
        }
    }

}
