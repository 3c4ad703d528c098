/*
 * Finishes app startup when the service binder reports ready. The first call that finds a service,
 * or finds that binding has stopped without one, sets started, releases the login wait and logs
 * boot completion. Any later call returns at once.
 */
package com.seldezo.ui

import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppServices

class ServiceStartListener internal constructor(
    private val owner: BootHandler
) : ServiceBinder.Listener {

    private var started: Boolean = false

    public override fun onServiceReady(service: ServiceBinder) {
        if (this.started) {
            return
        }
        val appService = service.getService()
        if (appService != null) {
            this.started = true
            // Only a start triggered by boot sets the pending flag and logs success.
            if (this.owner.bootReceived) {
                SeldezoBaseApplication.get().setPendingFlag()
                AppServices.getLogger().info("(BOOT) Autostart successfully started service")
            }
            service.initialize(this.owner.context, false)
            if (this.owner.widgetStart) {
                val client: ClientSession = SeldezoBaseApplication.get().client
                // A sign-in left unfinished is resumed only for widget starts.
                if (client.isActive && client.isSigningIn()) {
                    client.continueSignIn()
                }
            }
            this.owner.releaseLogin()
            this.owner.logBootCompleted()
        } else if (!service.isBinding()) {
            this.started = true
            this.owner.releaseLogin()
            if (this.owner.bootReceived) {
                AppServices.getLogger().error("(BOOT) Autostart failed to start service", null)
            }
            this.owner.logBootCompleted()
        }
    }

}
