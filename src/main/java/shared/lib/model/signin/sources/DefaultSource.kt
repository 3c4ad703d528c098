package shared.lib.model.signin.sources

import com.seldezo.client.core.ClientSession
import shared.lib.model.signin.SigninConfig
import shared.lib.model.signin.SigninSource

/**
 * The app's own sign-in: it can be left when the device already has an account to go back to;
 * the network is the managed one, if any.
 */
object DefaultSource : SigninSource {
    override fun isCancelable(session: ClientSession?): Boolean =
        (session != null) && session.getAccountNames().isNotEmpty()

    override fun getNetworkUrl(session: ClientSession?): String? = SigninConfig.managedNetwork(session)
}
