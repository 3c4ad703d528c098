package com.seldezo.client.core

import com.seldezo.client.core.AppLog as OutlinedCalls

/**
 * Only logs how the customization fetch for this id ended.
 */
class SignInCustomizationCallback(private val customizationId: String) : CustomizationCallback() {

    override fun onError(error: FetchError) {
        Logger.logInfo((("(SIGN IN) Error ") + error) + " occurred while fetching customization")
    }

    override fun onSuccess() {
        OutlinedCalls.checkAndLog("(SIGN IN) Successfully fetched customization", "entry", "(SIGN IN) Successfully fetched customization")
    }

    override fun getCustomizationId(): String {
        return customizationId
    }
}
