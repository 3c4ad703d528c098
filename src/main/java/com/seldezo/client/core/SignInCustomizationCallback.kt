/*
 * A sign-in customization callback that only logs the outcome, success or the FetchError, and
 * returns the id it was built with.
 */
package com.seldezo.client.core

class SignInCustomizationCallback(private val customizationId: String) : CustomizationCallback() {

    override fun onError(error: FetchError) {
        Logger.logInfo((("(SIGN IN) Error ") + error) + " occurred while fetching customization")
    }

    override fun onSuccess() {
        AppLog.checkAndLog("(SIGN IN) Successfully fetched customization", "entry", "(SIGN IN) Successfully fetched customization")
    }

    override fun getCustomizationId(): String {
        return customizationId
    }
}
