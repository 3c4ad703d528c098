/*
 * Handles the bind result of the autostart service for a BootController. On success it requests a
 * wake after a boot start and puts the service in the foreground. With a widget id and a
 * soft-logged-in, flagged client, it also starts the client. When binding ends without a service
 * it logs a failure after a boot start. Both outcomes detach the binder and release the boot hold.
 */
package com.seldezo.ui

import com.seldezo.platform.AppGlobals

class AutostartServiceListener internal constructor(private val controller: BootController) : ServiceConnectionListener {

    private var handled = false

    override fun onResult(service: ServiceBinder) {
        // handled makes this one-shot. A result with no service while the binder is still binding
        // leaves handled false, so the next result is still processed.
        if (handled) {
            return
        }
        if (service.getService() != null) {
            handled = true
            if (BootController.isBootCompleted(controller)) {
                SeldezoBase.get().requestWake()
                AppGlobals.getFileStore().logInfo("(BOOT) Autostart successfully started service")
            }
            service.startForeground(BootController.getContext(controller), false)
            if (BootController.hasWidgetIdOf(controller)) {
                val seldezoBase = SeldezoBase.get()
                val client = seldezoBase.getClient()
                if (client.isLoggedInSoft() && client.isAlwaysShowContactsFlag()) {
                    client.start()
                }
            }
            BootController.detachService(controller)
            BootController.releaseBootTraceFor(controller)
        } else if (!service.isBinding()) {
            handled = true
            BootController.detachService(controller)
            if (BootController.isBootCompleted(controller)) {
                AppGlobals.getFileStore().logWarning("(BOOT) Autostart failed to start service")
            }
            BootController.releaseBootTraceFor(controller)
        }
    }
}
