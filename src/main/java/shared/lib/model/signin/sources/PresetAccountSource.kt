package shared.lib.model.signin.sources

import com.seldezo.client.accounts.AccountValidator
import com.seldezo.client.core.ClientSession
import shared.lib.model.signin.SigninConfig
import shared.lib.model.signin.SigninSource

/**
 * Signing in to a given account (one of the device's accounts, or one handed over by a link):
 * it can be left like the app's own sign-in; a work account fixes its own network (its host).
 */
class PresetAccountSource(val account: AccountValidator) : SigninSource {
    override fun isCancelable(session: ClientSession?): Boolean = DefaultSource.isCancelable(session)

    override fun getNetworkUrl(session: ClientSession?): String? =
        account.getNetwork()?.getDomain() ?: SigninConfig.managedNetwork(session)
}
