package com.seldezo.client.core.um.restriction

import org.json.JSONObject

/**
 * Null host turns every operation into a no-op and reports an inactive status.
 */
class RestrictionController(private val host: RestrictionHost?) : CommandRestrictions {

    /**
     * Active only when the host exists, offline use is allowed and the stored flag is set;
     * "user_interactions" is the fixed server key.
     */
    override val status: RestrictionStatus
        get() = RestrictionStatus(
            host?.let {
                it.isOfflineAllowed && it.isRestricted
            } == true,
            "user_interactions",
            host?.reason
        )

    override fun applyStatus(status: RestrictionStatus) {
        // The status argument is not read; this just posts an alerter refresh. With no host or no
        // dispatcher nothing is posted.
        host?.dispatcher?.post(Runnable { host!!.alerter.update() })
    }

    /**
     * Message restriction task, beginning.
     * "com.seldezo.intent.userInteractions.disable" or "com.seldezo.intent.userInteractions.enable".
     *
     * @see applyRestriction
     */
    override fun handleIntentCommand(command: String, data: String?): Boolean = when (command) {
        "com.seldezo.intent.userInteractions.disable" -> {
            // The intent data becomes the stored reason.
            applyRestriction(true, data)
            true
        }
        "com.seldezo.intent.userInteractions.enable" -> {
            applyRestriction(false, data)
            true
        }
        else -> false
    }

    /**
     * Message restriction task, continuing.
     * enable_user_interactions.
     *
     * @see applyRestriction
     */
    override fun handleCommand(command: String, data: JSONObject?): Boolean = when (command) {
        "enable_user_interactions" -> {
            // The JSON command can only lift the restriction, and it clears any stored reason.
            applyRestriction(false, null)
            true
        }
        else -> false
    }

    /**
     * Message restriction task, core.
     *
     * @param restricted Flag of current message restrictions.
     * @param reason Reason of the restriction to keep.
     */
    private fun applyRestriction(restricted: Boolean, reason: String?) {
        // Audio is reset only when turning the restriction on, and only if offline use is allowed.
        if (restricted && host?.isOfflineAllowed == true) {
            host.resetAudio()
        }
        // Flag and reason are written before refreshState so the refresh sees them.
        host?.setActive(restricted)
        host?.reason = reason
        host?.refreshState()
    }
}
