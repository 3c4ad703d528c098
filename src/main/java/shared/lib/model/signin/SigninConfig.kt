package shared.lib.model.signin

import com.seldezo.client.core.ClientSession

/**
 * The sign-in screen's state as its source sets it: whether it can be cancelled and the network
 * it is fixed to (a managed device's network, or a given work account's).
 */
class SigninConfig(private val session: ClientSession?, private val source: SigninSource) {

    fun isCancelable(): Boolean = source.isCancelable(session)

    fun getNetworkUrl(): String? = source.getNetworkUrl(session)

    /** A network is given, so the typed one is not asked for. */
    fun hasPresetNetwork(): Boolean = !getNetworkUrl().isNullOrEmpty()

    /** The device management names the network: the work toggle and the network entry are hidden. */
    fun isNetworkConfigured(): Boolean = !managedNetwork(session).isNullOrEmpty()

    companion object {
        /** The network the device management configured (ClientSession.switchToMdmNetwork), or null. */
        @JvmStatic
        fun managedNetwork(session: ClientSession?): String? = session?.mdmNetwork
    }
}
