package shared.lib.model.signin.sources

import com.seldezo.client.accounts.AccountValidator
import com.seldezo.client.core.ClientSession
import shared.lib.model.signin.SigninConfig
import shared.lib.model.signin.SigninSource

/**
 * Adding an account beside the current ones: Back returns to the account in use; the network is
 * the managed one, if any.
 */
class AddAccountSource(val account: AccountValidator) : SigninSource {
    override fun isCancelable(session: ClientSession?): Boolean = true

    override fun getNetworkUrl(session: ClientSession?): String? = SigninConfig.managedNetwork(session)
}
