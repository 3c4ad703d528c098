package com.seldezo.ui.endshift

import app.picture.cache.UserRecord
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.analytics.TriggerSource

/**
 * Hands [request] to the account's credentials, then marks the profile as updated and lets
 * [controller] check whether the shift can be ended.
 */
internal class ProfileUpdateEndShiftAction(
    private val controller: ShiftController,
    private val account: AccountRecord,
    private val request: UserRecord,
    private val prerequisites: EndShiftPrerequisites,
    private val method: TriggerSource,
) : (Boolean) -> Unit {
    /**
     * arg is ignored, so the profile is marked updated whatever value arrives.
     */
    override fun invoke(arg: Boolean) {
        // This runs outside the lock and finishes before profileUpdated is set.
        account.credentials?.let { request.copyTo(it) }
        synchronized(prerequisites) {
            prerequisites.profileUpdated = true
            controller.completeShiftEnd(prerequisites, method)
        }
    }
}
